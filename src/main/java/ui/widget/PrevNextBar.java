/*
 * A transparent horizontal bar with a previous and a next round button in light grey. Clicks on
 * either go to the given MainToolbar through the one shared onClick. updateButtons hides the whole
 * bar when neither way is possible.
 */
package ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ResourceHelper;
import rennevan.ui.mainview.MainToolbar;

/**
 * Previous calls openPrevious and next calls openNext on the toolbar.
 */
public class PrevNextBar extends LinearLayout implements View.OnClickListener {

    /**
     * Public so that callers can place and style the buttons.
     */
    public FabButton previousButton;
    public FabButton nextButton;

    MainToolbar listener;

    public PrevNextBar(Context context, MainToolbar listener) {
        super(context);
        this.listener = listener;

        previousButton = new FabButton(context, "previous");
        nextButton = new FabButton(context, "next");
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setColor(0xFFEFEFEF);
        nextButton.setColor(0xFFEFEFEF);
        // Replaces any white icon the FabButton constructor set with the regular icon of the same
        // name.
        previousButton.setImageResource(ResourceHelper.getIconId("previous"));
        nextButton.setImageResource(ResourceHelper.getIconId("next"));

        View view = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.dpToPx(10), LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        super.setOrientation(LinearLayout.HORIZONTAL);
        super.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Missing buttons become INVISIBLE rather than GONE, so they keep their space and the other
     * button does not move; the bar itself becomes GONE only when both flags are false.
     */
    public void updateButtons(boolean hasPre, boolean hasNext){
        boolean show = hasPre || hasNext;
        super.setVisibility(!show ? GONE : VISIBLE);
        previousButton.setVisibility(hasPre ? VISIBLE : INVISIBLE);
        nextButton.setVisibility(!hasNext ? INVISIBLE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Matched by identity against the two fields, so clicks from any other view are ignored.
        if (v == previousButton)
            listener.openPrevious();
        else if (v == nextButton)
            listener.openNext();
    }
}
