package ui.widget;

import android.content.Context;
import android.view.Menu;
import android.widget.LinearLayout;

/**
 * Base for layouts hosting a menu; subclasses report state, handle actions and inflate.
 */
public abstract class MenuLayout extends LinearLayout {

    public MenuLayout(Context context) {
        super(context);
    }

    public abstract boolean isMenuOpen();
    public abstract boolean performMenuAction(int i);
    public abstract void inflateMenu(Menu menu);

}
