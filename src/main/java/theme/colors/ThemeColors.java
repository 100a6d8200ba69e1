/*
 * Static colour helpers that resolve theme attributes through MaterialAttributes and mix colours
 * with ColorUtils. A resolved attribute is read as a colour resource when resourceId is set, and
 * as raw data otherwise. The View variants resolve through the view or its context.
 */
package theme.colors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public abstract class ThemeColors {
    public static int resolveColor(Context context, int attrResId, int defaultColor) {
        // Returns defaultColor only when the attribute does not resolve.
        Integer resolved = resolveColorOrNull(context, attrResId);
        return resolved != null ? resolved : defaultColor;
    }

    public static Integer resolveColorOrNull(Context context, int attrResId) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attrResId);
        if (typedValue != null) {
            return resolveTypedColor(context, typedValue);
        }
        return null;
    }

    public static int resolveColorByName(Context context, int defaultAttrResId, String attrName) {
        return MaterialAttributes.resolveOrThrow(context, defaultAttrResId, attrName);
    }

    /**
     * Returns null when the attribute is unresolved, or when it has neither a resource id nor
     * non-zero data. A raw transparent value of 0 therefore also gives null.
     */
    public static ColorStateList resolveColorStateList(Context context, int attrResId) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attrResId);
        if (typedValue == null) {
            return null;
        }
        if (typedValue.resourceId != 0) {
            return ContextCompat.getColorStateList(context, typedValue.resourceId);
        }
        if (typedValue.data != 0) {
            return ColorStateList.valueOf(typedValue.data);
        }
        return null;
    }

    public static int withAlpha(int color, int alpha) {
        // Scales the existing alpha instead of replacing it: alpha 255 with 128 gives 128, and
        // alpha 128 with 128 gives 64.
        return ColorUtils.setAlphaComponent(color, (Color.alpha(color) * alpha) / 255);
    }

    public static boolean isLightColor(int color) {
        // A value of 0, which is fully transparent black, never counts as light.
        return color != 0 && ColorUtils.calculateLuminance(color) > 0.5d;
    }

    public static int composite(int foregroundColor, int backgroundColor) {
        // compositeColors takes the foreground first, so backgroundColor is drawn over
        // foregroundColor here.
        return ColorUtils.compositeColors(backgroundColor, foregroundColor);
    }

    /**
     * backgroundColor's alpha is scaled by alphaFraction before it is laid over foregroundColor;
     * for example, 255 × 0.5 rounds to 128.
     */
    public static int blendWithAlpha(int foregroundColor, int backgroundColor, float alphaFraction) {
        return composite(foregroundColor,
                ColorUtils.setAlphaComponent(backgroundColor,
                        Math.round(Color.alpha(backgroundColor) * alphaFraction)));
    }

    public static int resolveViewColor(View view, int attrResId) {
        return MaterialAttributes.resolveOrThrow(view, attrResId);
    }

    public static int resolveViewColorOrDefault(View view, int attrResId, int defaultColor) {
        return resolveColor(view.getContext(), attrResId, defaultColor);
    }

    public static int blendViewColors(View view, int foregroundAttrResId, int backgroundAttrResId, float alphaFraction) {
        return blendWithAlpha(resolveViewColor(view, foregroundAttrResId),
                resolveViewColor(view, backgroundAttrResId), alphaFraction);
    }

    /**
     * A resource id takes precedence over the raw data.
     */
    private static int resolveTypedColor(Context context, TypedValue typedValue) {
        return typedValue.resourceId != 0 ? ContextCompat.getColor(context, typedValue.resourceId) : typedValue.data;
    }
}
