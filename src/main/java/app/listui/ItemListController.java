/*
 * Owns a ListView of form fields and routes its events to the AppController singleton. setData
 * builds a new ItemAdapter, restores the saved scroll position and dispatches the first missing
 * required field. Item clicks, long clicks and clicks from tagged row views all look up the
 * FormField by position through the adapter and forward it with the current first visible
 * position. A scroll listener tracks whether the list sits exactly at its top; atTop holds the
 * last reported state, is reset by setData, and the ScrollStateListener hears only changes.
 */
package app.listui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.account.AppController;
import app.form.FormData;
import app.form.FormField;
import app.resources.ResourceHelper;
import com.rennevan.R;
import ui.widget.UiUtils;

public class ItemListController implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * These are read when a controller builds its list, so changing DIVIDER_COLOR later affects
     * only controllers created afterwards.
     */
    public static int HIGHLIGHT_COLOR = 0xffeeeeee;
    public static int DIVIDER_COLOR = 0xffe1e1e1;

    private ListView listView;
    private Context context;
    private ScrollStateListener listener;
    /**
     * Starts true to match a freshly built list, which is at its top before any scroll.
     */
    private boolean atTop = true;

    public ItemListController(Context context, ScrollStateListener listener) {
        this.context = context;
        listView = new ListView(context);
        listView.setVerticalScrollBarEnabled(false);
        listView.setBackgroundColor(Color.WHITE);
        listView.setCacheColorHint(Color.WHITE);
        listView.setDivider(new ColorDrawable(DIVIDER_COLOR));
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setSelector(ResourceHelper.loadDrawable(ResourceHelper.DRAWABLE_LIST_SELECTOR));
        this.listener = listener;

        // Reports whenever the list reaches or leaves its very top.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The list counts as at the top only when row 0 is the first visible row and its
                // top edge is at 0. A list scrolled 5 px into row 0 gives getTop() == -5, so it is
                // not at the top, and an empty list is never at the top.
                boolean atTopNow = false;
                if (view.getChildCount() > 0) {
                    boolean firstItemVisible = view.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = view.getChildAt(0).getTop() == 0;
                    if (firstItemVisible && topOfFirstItemVisible) {
                        atTopNow = true;
                    }
                }
                // Only transitions are reported, so the listener is not flooded with repeated
                // values while scrolling.
                if (atTop != atTopNow) {
                    atTop = atTopNow;
                    listener.onAtTopChanged(atTopNow);
                }
            }
        });
    }

    private ItemAdapter getAdapter() {
        // Null until setData has been called, which is why the public callers check for null.
        return (ItemAdapter) listView.getAdapter();
    }

    public void filter(String searchText) {
        ItemAdapter itemAdapter = getAdapter();
        if (itemAdapter != null) {
            itemAdapter.setFilter(searchText);
        }
    }

    public FormField getSelectedItem() {
        ItemAdapter itemAdapter = getAdapter();
        // Returns null while the list is hidden or has no adapter; otherwise the result is the
        // first missing required field computed by the data.
        if (itemAdapter == null || listView.getVisibility() != View.VISIBLE) {
            return null;
        }
        return itemAdapter.findFirstMissingRequired();
    }

    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    public View getView() {
        return listView;
    }

    public void refresh() {
        ItemAdapter itemAdapter = getAdapter();
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
    }

    public void setData(FormData formData) {
        // Every call replaces the adapter, so any filter applied to the previous adapter is lost.
        ItemAdapter adapter = new ItemAdapter(formData);
        adapter.setClickListener(this);
        listView.clearTextFilter();
        listView.setAdapter(adapter);
        // The saved position is restored first, and atTop is then derived from the same value, so
        // the next scroll callback reports only a real change.
        listView.setSelection(formData.scrollPosition);

        listView.setDividerHeight(1);
        atTop = (formData.scrollPosition == 0);

        listView.clearFocus();
        // If the new data has a missing required field, it is dispatched at once with scroll
        // position 0.
        FormField selected = adapter.getFirstMissingRequired();
        if (selected != null) {
            AppController.getInstance().dispatchCommand(selected, 0);
        }
    }

    @Override
    public void onClick(View view) {
        // Row holders tag their clickable views with the row position, as TextItemHolder does for
        // its action view.
        int position = (Integer) view.getTag();
        // Captured before any dialog opens, so a confirmed delete reports the scroll position from
        // the moment of the tap.
        final int scrollPos = listView.getFirstVisiblePosition();
        ItemAdapter itemAdapter = getAdapter();
        final FormField item = itemAdapter.getEntry(position);

        if (view instanceof ImageView) {
            // Only the "delete" icon asks for confirmation first; cancelling does nothing, and
            // every other icon goes straight to handleIconCommand.
            if ("delete".equals(item.getIcon())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Confirm");
                builder.setMessage("Delete " + item.label + "?");
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppController.getInstance().handleIconCommand(item, scrollPos);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.create();
                builder.show();
            } else {
                AppController.getInstance().handleIconCommand(item, scrollPos);
            }
        } else if (view instanceof TextView && item.inputKind == 35) {
            // For input kind 35 the tapped text view's hint becomes the field value. The list is
            // refreshed before dispatch so the row shows the new value.
            item.setValue(((TextView) view).getHint().toString());
            itemAdapter.notifyDataSetChanged();
            listView.requestFocus();
            AppController.getInstance().dispatchCommand(item, scrollPos);
        } else {
            AppController.getInstance().dispatchCommand(item, scrollPos);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ItemAdapter itemAdapter = getAdapter();
        FormField item = itemAdapter.getEntry(position);
        int scrollPos = getFirstVisiblePosition();

        // Input kind 12 toggles before dispatch, so the command sees the new state; all other
        // kinds are dispatched unchanged.
        if (item.inputKind == 12) {
            item.toggle();
            itemAdapter.notifyDataSetChanged();
            listView.requestFocus();
        }

        AppController.getInstance().dispatchCommand(item, scrollPos);
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        FormField item = getAdapter().getEntry(position);
        int scrollPos = getFirstVisiblePosition();

        // A context script that handles the long click consumes it before any other handling is
        // tried.
        if (AppController.getInstance().runContextScript(item, scrollPos)) {
            return true;
        }

        short inputKind = item.inputKind;
        // These input kinds leave the long click to the current app state's handler and return its
        // result.
        if (inputKind == 20 || inputKind == 200 || inputKind == 32 || inputKind == 22) {
            return AppController.getInstance().getState().onItemLongClick(item);
        }

        // Plain text rows offer to copy their trimmed display value; for example "  abc \n"
        // becomes the title "abc", and null or blank values are not handled.
        if (item.type == 1) {
            String valueText = item.getDisplayValue();
            if (valueText == null) {
                return false;
            }
            final String trimmed = valueText.trim();
            if (trimmed.length() == 0) {
                return false;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(trimmed);
            builder.setPositiveButton(ResourceHelper.getStringSafe(R.string.copy), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UiUtils.copyToClipboard(context, trimmed);
                }
            });
            builder.create().show();
            return true;
        }

        return false;
    }
}
