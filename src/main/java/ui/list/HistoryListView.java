/*
 * ListView of form items that keeps a selected row across data updates and sends item taps to the
 * AppController. update marks the chosen item with a "selected" extra and creates the adapter
 * once, then swaps in new data on later calls. The "keephistory" variant decides what a tap does:
 * either clear the stack and selection, or reopen with the item's onClick script for items other
 * than type 4.
 */
package ui.list;

import app.account.AppController;
import app.form.FormData;
import app.form.FormField;
import app.listui.ItemAdapter;
import app.resources.ResourceHelper;
import ui.widget.UiUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class HistoryListView extends ListView implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ItemAdapter adapter;
    /**
     * The last valid selection, where -1 means none.
     */
    private int selectedIndex;
    /**
     * True unless the latest data had the "keephistory" variant.
     */
    private boolean clearHistory;

    public HistoryListView(Context context) {
        super(context);
        this.clearHistory = true;
        this.selectedIndex = -1;
        int padding = UiUtils.dpToPx(5);
        setPadding(padding, padding, padding, padding);
        // The cache colour hint is set to match the background.
        setBackgroundColor(Color.WHITE);
        setCacheColorHint(Color.WHITE);
        setVerticalScrollBarEnabled(false);
        setDividerHeight(0);
        setOnItemClickListener(this);
        setSelector(ResourceHelper.loadDrawable(ResourceHelper.listSelectorDrawable));
    }

    public void update(FormData formData) {
        if ("keephistory".equals(formData.variant)) {
            this.clearHistory = false;
        } else {
            this.clearHistory = true;
        }
        // Data with no selection inherits the last one, so a refresh keeps the highlight.
        if (formData.selectedIndex == -1 && this.selectedIndex > -1) {
            formData.selectedIndex = this.selectedIndex;
        }
        // An index outside the visible items is ignored, and the stored selection stays unchanged.
        if (formData.selectedIndex > -1 && formData.selectedIndex < formData.getVisibleCount()) {
            this.selectedIndex = formData.selectedIndex;
            formData.getVisibleItem(this.selectedIndex).putExtra("selected", "1");
        }
        // The adapter is created once with this view as its click listener; later updates only
        // hand it new data.
        if (this.adapter == null) {
            this.adapter = new ItemAdapter(formData);
            this.adapter.setClickListener(this);
            setAdapter(this.adapter);
        } else {
            this.adapter.setData(formData);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        FormField field = this.adapter.getEntry(position);
        // By default, a tap drops the stored selection and clears the stack before dispatching,
        // except for type 4 items.
        if (this.clearHistory) {
            this.selectedIndex = -1;
            if (field.type != 4) {
                AppController.getInstance().clearStack();
            }
            AppController.getInstance().dispatchCommand(field, 0);
        } else if (field.type == 4) {
            AppController.getInstance().dispatchCommand(field, 0);
        } else {
            AppController.getInstance().reopenWithScript(field.onClick);
        }
    }

    @Override
    public void onClick(View view) {
        // Icon taps carry the row position as their tag and run the row's onicon script.
        FormField field = this.adapter.getEntry((Integer) view.getTag());
        AppController.getInstance().handleIconCommand(field, 0);
    }
}
