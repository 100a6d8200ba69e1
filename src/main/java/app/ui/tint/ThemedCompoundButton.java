package app.ui.tint;

import styles.StyleAttrs;
import styles.StyleResources;
import styles.Styleables;

import theme.colors.ThemeColors;
import theme.overlay.ThemeOverlay;
import theme.resources.ThemeResources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.v_2;
import androidx.core.widget.c_2;

import com.google.android.material.internal.ThemeEnforcement;

public class ThemedCompoundButton extends v_2 {
    private static final int defaultStyleRes;
    /**
     * ColorStateList uses the first row that matches, so row order matters. A negated id matches
     * when that state is absent.
     */
    private static final int[][] stateColors = new int[][]{{16842910, 16842912}, {16842910, -16842912}, {-16842910, 16842912}, {-16842910, -16842912}};
    private ColorStateList tintList;
    private boolean useMaterialThemeColors;

    public ThemedCompoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, StyleAttrs.defaultButtonStyle);
    }

    public ThemedCompoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped with the overlay before the view is built.
        super(ThemeOverlay.wrap(context, attrs, defStyleAttr, defaultStyleRes), attrs, defStyleAttr);
        // Attributes below must resolve against the wrapped context, so it is read back from the
        // view.
        context = this.getContext();
        TypedArray a = ThemeEnforcement.obtainStyledAttributes(context, attrs, Styleables.buttonAttrs, defStyleAttr, defaultStyleRes);
        // c_2.d is called here only when the attribute is present in XML or style.
        if (a.hasValue(Styleables.buttonAttrsButtonTint)) {
            c_2.d(this, ThemeResources.getColorStateList(context, a, Styleables.buttonAttrsButtonTint));
        }

        this.useMaterialThemeColors = a.getBoolean(Styleables.buttonAttrsUseMaterialThemeColors, false);
        // Recycled after the last read, since a TypedArray must not be read after recycle.
        a.recycle();
    }

    /**
     * Built once and cached in tintList, so later calls reuse the colors resolved the first time.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.tintList == null) {
            int colorControlActivated = ThemeColors.resolveColor(this, StyleAttrs.checkedColor);
            int compoundButtonColor = ThemeColors.resolveColor(this, StyleAttrs.uncheckedColor);
            int colorSurface = ThemeColors.resolveColor(this, StyleAttrs.surfaceColor);
            // Each index matches the same row of stateColors. Row 0 uses the full checked color,
            // row 1 the unchecked color at 0.54, and the last two at 0.38, all layered over the
            // surface color.
            int[] colors = new int[stateColors.length];
            colors[0] = ThemeColors.layerColors(colorSurface, colorControlActivated, 1.0F);
            colors[1] = ThemeColors.layerColors(colorSurface, compoundButtonColor, 0.54F);
            colors[2] = ThemeColors.layerColors(colorSurface, compoundButtonColor, 0.38F);
            colors[3] = ThemeColors.layerColors(colorSurface, compoundButtonColor, 0.38F);
            this.tintList = new ColorStateList(stateColors, colors);
        }
        return this.tintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applied on attach only when the flag came from XML and c_2.b returns null.
        if (this.useMaterialThemeColors && c_2.b(this) == null) {
            this.setUseMaterialThemeColors(true);
        }

    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            c_2.d(this, this.getMaterialThemeColorsTintList());
        } else {
            c_2.d(this, null);
        }

    }

    static {
        defaultStyleRes = StyleResources.defaultButton;
    }
}
