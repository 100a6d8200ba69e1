/*
 * Inflates an animator resource and records two things for each animated property name: its
 * PropertyValuesHolder array and a PropertyTiming built from the animator. fromAttributes turns a
 * styled attribute into a resource id and hands it to fromResource. fromResource takes the
 * children of an AnimatorSet, or wraps a single animator in a one-element list, and passes the
 * list to fromAnimators to record. Equality and hashing look only at the timings.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.List;

import androidx.collection.SimpleArrayMap;

/**
 * Stores the property values and timings of a set of animators.
 */
public class AnimatorSpec
{
    /**
     * Keyed by property name. A second animator for the same name replaces the first, because put
     * overwrites.
     */
    private final SimpleArrayMap values = new SimpleArrayMap();
    private final SimpleArrayMap timings = new SimpleArrayMap();

    public static AnimatorSpec fromAttributes(Context ctx, TypedArray a, int index)
    {
        // Returns null when the attribute is unset or resolves to id 0. Otherwise it returns
        // whatever fromResource returns, which may also be null.
        if (!a.hasValue(index))
            return null;
        int resId = a.getResourceId(index, 0);
        return resId == 0 ? null : fromResource(ctx, resId);
    }

    public static AnimatorSpec fromResource(Context ctx, int resId)
    {
        try
        {
            Animator animator = AnimatorInflater.loadAnimator(ctx, resId);
            // Only the direct children of a set are walked. A nested set is not an ObjectAnimator,
            // so addAnimator throws and the catch below turns that into null.
            if (animator instanceof AnimatorSet)
                return fromAnimators(((AnimatorSet) animator).getChildAnimations());
            if (animator != null)
            {
                List<Animator> animators = new ArrayList<Animator>();
                animators.add(animator);
                return fromAnimators(animators);
            }
            return null;
        }
        catch (Exception ex)
        {
            // Inflation failures and the IllegalArgumentException from addAnimator both land here,
            // so callers get a spec or null, never an exception.
            return null;
        }
    }

    private static AnimatorSpec fromAnimators(List<Animator> animators)
    {
        AnimatorSpec spec = new AnimatorSpec();
        for (int i = 0, sz = animators.size(); i < sz; i++)
        {
            Animator animator = animators.get(i);
            addAnimator(spec, animator);
        }
        return spec;
    }

    private static void addAnimator(AnimatorSpec spec, Animator animator)
    {
        if (!(animator instanceof ObjectAnimator))
            throw new IllegalArgumentException("Animator must be an ObjectAnimator: " + animator);
        ObjectAnimator objectAnimator = (ObjectAnimator) animator;
        spec.putValues(objectAnimator.getPropertyName(), objectAnimator.getValues());
        spec.putTiming(objectAnimator.getPropertyName(), PropertyTiming.fromAnimator(objectAnimator));
    }

    public void putValues(String name, PropertyValuesHolder[] values)
    {
        this.values.put(name, values);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof AnimatorSpec))
            return false;
        AnimatorSpec that = (AnimatorSpec) o;
        // Two specs with equal timings compare equal even when their values differ; hashCode
        // follows the same rule.
        return this.timings.equals(that.timings);
    }

    public void putTiming(String name, PropertyTiming timing)
    {
        this.timings.put(name, timing);
    }

    @Override
    public int hashCode()
    {
        return this.timings.hashCode();
    }

    @Override
    public String toString()
    {
        return "\n" + getClass().getName() + "{" +
                Integer.toHexString(System.identityHashCode(this)) + " timings: " + timings +
                "}\n";
    }
}
