/*
 * A 56 dp round floating action button with an accent-colored oval background, a white ripple and
 * a 4 dp shadow, which slides down out of view when hidden. The constructor sets the colors and
 * builds the background; setColor rebuilds it the same way. show and hide share animateVisibility,
 * which records the wanted state in shown, and when the view has not been laid out yet it defers
 * the slide to the next pre-draw pass so that the real height is known.
 */
package ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.appcompat.widget.AppCompatImageButton;

import app.resources.ResourceHelper;

public class FabButton extends AppCompatImageButton {

    private int normalColor;
    private int pressedColor;
    private int rippleColor;
    private boolean elevated;
    /**
     * One interpolator reused by every slide animation, so movement starts and ends slowly.
     */
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * The state the button is moving to, not the state it is drawn in; starts true because a new
     * button sits at its resting place.
     */
    private boolean shown;

    public FabButton(Context context, String name) {
        super(context);
        initialize(context);
        // The icon is set only when the lookup gives an id of zero or more, so a name without a
        // white drawable leaves the button blank.
        int id = ResourceHelper.getWhiteDrawableId(name);
        if (id > -1)
            this.setImageResource(id);
    }

    private Drawable createCircle(int color) {
        OvalShape shape = new OvalShape();
        ShapeDrawable fab = new ShapeDrawable(shape);
        fab.getPaint().setColor(color);
        return fab;
    }

    private void initialize(Context context) {
        shown = true;
        normalColor = ResourceHelper.getAccentColor();
        pressedColor = ResourceHelper.getAccentColor();
        rippleColor = resolveColor(android.R.color.white);
        elevated = true;
        updateBackground();
    }

    /**
     * shown is updated before any deferral, so a repeated call with the same value does nothing
     * even while a deferred slide is pending. forceLayout is true only for the deferred rerun,
     * which skips both the state check and the wait for a height.
     */
    private void animateVisibility(final boolean show, final boolean animate, boolean forceLayout) {
        if (shown != show || forceLayout) {
            shown = show;
            int height = getHeight();
            // At height 0 the hidden offset would be only the margin, so the work waits for the
            // first pre-draw, when layout has given the view its size. If the observer is no
            // longer alive, the code falls through and uses height 0.
            if (height == 0 && !forceLayout) {
                ViewTreeObserver vto = getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver currentVto = getViewTreeObserver();
                            if (currentVto.isAlive()) {
                                // Removed on the first call so the rerun happens only once and not
                                // on every frame.
                                currentVto.removeOnPreDrawListener(this);
                            }
                            animateVisibility(show, animate, true);
                            return true;
                        }
                    });
                    return;
                }
            }
            // Hidden means moved down by its own height plus the bottom margin, which puts it
            // fully below its resting edge; for example a 154 px button with a 32 px margin moves
            // 186 px.
            int translationY = show ? 0 : height + getMarginBottom();
            if (animate) {
                animate().setInterpolator(interpolator).setDuration(200).translationY(translationY);
            } else {
                setTranslationY(translationY);
            }
        }
    }

    /**
     * Returns 0 when the layout params carry no margins.
     */
    private int getMarginBottom() {
        int marginBottom = 0;
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return marginBottom;
    }

    private int resolveColor(int id) {
        return getResources().getColor(id);
    }

    /**
     * Whatever the parent allows, the button is measured as a 56 dp square, the same size the
     * outline uses.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = getSize();
        setMeasuredDimension(size, size);
    }

    public static int getSize() {
        return UiUtils.dpToPx(56);
    }

    public void setColor(int color) {
        this.normalColor = color;
        this.pressedColor = color;
        updateBackground();
    }

    /**
     * The pressed state must be added before the empty state set, because StateListDrawable uses
     * the first entry that matches and an empty set matches every state.
     */
    private void updateBackground() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, createCircle(pressedColor));
        drawable.addState(new int[]{}, createCircle(normalColor));
        setBackgroundCompat(drawable);
    }

    /**
     * The color list has one state set that matches everything, so the ripple is always
     * rippleColor. The oval outline makes the elevation shadow round and, with clipping on, cuts
     * the ripple and the icon to the circle.
     */
    private void setBackgroundCompat(Drawable drawable) {

        setElevation(elevated ? UiUtils.dpToPx(4) : 0f);
        Drawable ripple =
                new RippleDrawable(
                        new ColorStateList(
                                new int[][]{
                                        new int[]{}
                                },
                                new int[]{
                                        rippleColor
                                }
                        ),
                        drawable,
                        null
                );
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int size = UiUtils.dpToPx(56);
                outline.setOval(0, 0, size, size);
            }
        });
        setClipToOutline(true);
        setBackground(ripple);
    }

    /**
     * With animate false the button jumps at once; either way, it takes effect only if it changes
     * the state or the view has no height yet.
     */
    public void hide(boolean animate) {
        animateVisibility(false, animate, false);
    }
    public void show(boolean animate) {
        animateVisibility(true, animate, false);
    }
}
