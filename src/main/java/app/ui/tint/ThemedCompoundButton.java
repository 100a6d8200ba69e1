package app.ui.tint;

import com.google.android.material.R;

import theme.colors.ThemeColors;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;
import com.google.android.material.resources.MaterialResources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

public class ThemedCompoundButton extends AppCompatRadioButton {
    private static final int defaultStyleRes;
    /**
     * ColorStateList uses the first row that matches, so row order matters. A negated id matches
     * when that state is absent.
     */
    private static final int[][] stateColors = new int[][]{{16842910, 16842912}, {16842910, -16842912}, {-16842910, 16842912}, {-16842910, -16842912}};
    private ColorStateList tintList;
    private boolean useMaterialThemeColors;

    public ThemedCompoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.radioButtonStyle);
    }

    public ThemedCompoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped with the overlay before the view is built.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defaultStyleRes), attrs, defStyleAttr);
        // Attributes below must resolve against the wrapped context, so it is read back from the
        // view.
        context = this.getContext();
        TypedArray a = ThemeEnforcement.obtainStyledAttributes(context, attrs, R.styleable.MaterialRadioButton, defStyleAttr, defaultStyleRes);
        // setButtonTintList is called here only when the attribute is present in XML or style.
        if (a.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context, a, R.styleable.MaterialRadioButton_buttonTint));
        }

        this.useMaterialThemeColors = a.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
        // Recycled after the last read, since a TypedArray must not be read after recycle.
        a.recycle();
    }

    /**
     * Built once and cached in tintList, so later calls reuse the colors resolved the first time.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.tintList == null) {
            int colorControlActivated = ThemeColors.resolveViewColor(this, R.attr.colorControlActivated);
            int compoundButtonColor = ThemeColors.resolveViewColor(this, R.attr.colorOnSurface);
            int colorSurface = ThemeColors.resolveViewColor(this, R.attr.colorSurface);
            // Each index matches the same row of stateColors. Row 0 uses the full checked color,
            // row 1 the unchecked color at 0.54, and the last two at 0.38, all layered over the
            // surface color.
            int[] colors = new int[stateColors.length];
            colors[0] = ThemeColors.blendWithAlpha(colorSurface, colorControlActivated, 1.0F);
            colors[1] = ThemeColors.blendWithAlpha(colorSurface, compoundButtonColor, 0.54F);
            colors[2] = ThemeColors.blendWithAlpha(colorSurface, compoundButtonColor, 0.38F);
            colors[3] = ThemeColors.blendWithAlpha(colorSurface, compoundButtonColor, 0.38F);
            this.tintList = new ColorStateList(stateColors, colors);
        }
        return this.tintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applied on attach only when the flag came from XML and getButtonTintList returns null.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            this.setUseMaterialThemeColors(true);
        }

    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, this.getMaterialThemeColorsTintList());
        } else {
            CompoundButtonCompat.setButtonTintList(this, null);
        }

    }

    static {
        defaultStyleRes = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;
    }
}
