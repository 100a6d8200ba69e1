/*
 * Base adapter that exposes no item objects and uses each position as its row id.
 */
package app.listui;

import android.widget.BaseAdapter;

public abstract class ItemAdapterBase extends BaseAdapter {
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
