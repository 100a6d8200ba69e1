/*
 * Captures the timing settings of an ObjectAnimator as an immutable value, so that two animators'
 * timings can be compared or used as keys. Interpolators count as equal when they have the same
 * class, whatever their settings.
 */
package app.animation;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;

/**
 * The delay, duration, interpolator and repeat of one property's animator, as AnimatorSpec
 * stores it by property name.
 */
public class PropertyTiming
{
    private final long delay;
    private final long duration;
    private final TimeInterpolator interpolator;
    private final int repeatCount;
    private final int repeatMode;

    private PropertyTiming(long delay, long duration, TimeInterpolator interpolator, int repeatCount, int repeatMode)
    {
        this.delay = delay;
        this.duration = duration;
        this.interpolator = interpolator;
        this.repeatCount = repeatCount;
        this.repeatMode = repeatMode;
    }

    /**
     * Reads the five settings once, so later changes to the animator do not change this value.
     */
    public static PropertyTiming fromAnimator(ObjectAnimator animator)
    {
        return new PropertyTiming(animator.getStartDelay(), animator.getDuration(), animator.getInterpolator(),
                animator.getRepeatCount(), animator.getRepeatMode());
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof PropertyTiming))
            return false;
        PropertyTiming that = (PropertyTiming) o;
        // Two instances of one interpolator class that differ only in their parameters still make
        // the timings equal.
        return delay == that.delay && duration == that.duration && repeatCount == that.repeatCount
                && repeatMode == that.repeatMode
                && (interpolator == null ? that.interpolator == null : interpolator.getClass() == that.interpolator.getClass());
    }

    @Override
    public int hashCode()
    {
        // The interpolator is left out, so timings that are equal by the rule above always share a
        // hash. longs are folded into int by xor of their halves.
        return 31 * (int) (delay ^ (delay >>> 32)) + (int) (duration ^ (duration >>> 32)) + 17 * repeatCount + repeatMode;
    }
}
