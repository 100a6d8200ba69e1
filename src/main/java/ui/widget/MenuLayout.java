package ui.widget;

import android.content.Context;
import android.view.Menu;
import android.widget.LinearLayout;

/**
 * Base for screens with their own menu; subclasses handle back (true when handled), menu actions
 * and inflate the menu.
 */
public abstract class MenuLayout extends LinearLayout {

    public MenuLayout(Context context) {
        super(context);
    }

    public abstract boolean onBackPressed();
    public abstract boolean performMenuAction(int i);
    public abstract void inflateMenu(Menu menu);

}
