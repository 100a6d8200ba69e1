/*
 * Tints elevated surfaces. The Context constructor reads the theme's overlay flag, highlight,
 * shadow accent and surface colors, plus the screen density. applyIfEnabled runs applyShadow only
 * when the flag is set and the color matches the surface color. applyShadow turns a height into a
 * strength with computeStrength and returns the tinted color with its original alpha.
 */
package color.contrast;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;
import theme.colors.ThemeColors;

public class ContrastHelper {

	/**
	 * About 2% of full alpha: round(255 * 0.02) = round(5.1) = 5.
	 */
	private static final int CONTRAST_ALPHA = (int) Math.round(255 * 0.02);
	private final boolean enabled;
	private final int highlightColor;
	private final int shadowColor;
	private final int baseColor;
	private final float density;

	public ContrastHelper(Context context) {
		this(
				MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
				ThemeColors.resolveColor(context, R.attr.elevationOverlayColor, 0x00000000),
				ThemeColors.resolveColor(context, com.rennevan.R.attr.elevationOverlayAccentColor, 0x00000000),
				ThemeColors.resolveColor(context, R.attr.colorSurface, 0x00000000),
				context.getResources().getDisplayMetrics().density
				);
	}

	public ContrastHelper(boolean enabled, int highlightColor, int shadowColor, int baseColor, float density) {
		this.enabled = enabled;
		this.highlightColor = highlightColor;
		this.shadowColor = shadowColor;
		this.baseColor = baseColor;
		this.density = density;	
	}

	private boolean isBaseColor(int color) {
		// Alpha is ignored, so a translucent surface color still counts as the base.
		return ColorUtils.setAlphaComponent(color, 0xFF) == baseColor;
	}


	public float computeStrength(float heightPx) {
		// A zero or negative density or height yields 0, which also skips the shadow tint in
		// applyShadow.
		if(density <= 0f || heightPx <= 0f) return 0f;
		float dp = heightPx / density;
		float s = (float) Math.log1p(dp);   // compress growth
		// Example: 8 px at density 2 is 4 dp, and log1p(4) ≈ 1.609, so the strength is about (7.24
		// + 2) / 100 ≈ 0.092.
		float strength = (s * 4.5f + 2f) / 100f;
		return Math.min(strength, 1f);
	}
	public int applyShadow(int color, float heightPx) {
		float strength = computeStrength(heightPx);
		int alpha = Color.alpha(color);

		// Apply directional lighting
		color = ColorUtils.setAlphaComponent(color, 0xFF);
		color = ThemeColors.blendWithAlpha(color, highlightColor, strength);

		// Apply ambient shadow tint
		// Only apply shadow when lift is meaningful
		if(strength > 0f && shadowColor != 0x00000000) {
			int base = ColorUtils.setAlphaComponent(shadowColor, CONTRAST_ALPHA);
			color = ThemeColors.composite(color, base);
		}
		// Restores the input alpha, because the blending ran on the fully opaque color.
		color = ColorUtils.setAlphaComponent(color, alpha);
		return color;
	}

	public int applyIfEnabled(int color, float heightPx) {
		if(!enabled || !isBaseColor(color))
			return color;

		return applyShadow(color, heightPx);
	}

	public boolean isEnabled() {
		return enabled;
	}
}
