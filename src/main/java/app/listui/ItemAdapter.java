/*
 * List adapter over a FormData. Row count and positions come from the data's visible items, and
 * getView picks a row holder by the item's type code, passing the click listener to holders that
 * wire icon or action taps. setFilter, selectRadio and setData change the data and then call
 * notifyDataSetChanged, which also re-reads the screen width used by text-image rows. Section
 * headers (type 3) and empty-text rows (type 99) are reported as disabled.
 */
package app.listui;

import android.view.View;
import android.view.ViewGroup;
import app.form.FormData;
import app.form.FormField;
import ui.list.HeaderViewHolder;
import app.util.DeviceUtils;
import ui.widget.UiUtils;

public class ItemAdapter extends ItemAdapterBase {

    private FormData data;
    private View.OnClickListener clickListener;
    private int screenWidth;

    public ItemAdapter(FormData data) {
        this.data = data;

        // With layout 0 the constructor appends a separator to the passed FormData itself, so the
        // caller's data grows by one item for each adapter built on it.
        if (data.layout == 0) {
            data.addItem(FormField.createSeparator());
        }

        // Cached for type 5 rows and refreshed on every notifyDataSetChanged, so a rotation picks
        // up the new width on the next refresh.
        screenWidth = UiUtils.getScreenWidth();
    }

    public void selectRadio(FormField item) {
        data.selectRadio(item);
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public void setFilter(String filterText) {
        data.applyFilter(filterText);
        notifyDataSetChanged();
    }

    public FormField getFirstMissingRequired() {
        return data.getFirstMissingRequired();
    }

    public String getCheckedValues() {
        return data.getCheckedValues();
    }

    public FormField getEntry(int position) {
        // Positions index the filtered, visible items, not the full data, so callers must use
        // positions that come from this adapter.
        return data.getVisibleItem(position);
    }

    public FormField findFirstMissingRequired() {
        return data.findFirstMissingRequired();
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getCount() {
        return data.getVisibleCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FormField item = data.getVisibleItem(position);

        // Each case returns a view from a holder that checks the convertView's tag or class, so
        // rows of different types can share ListView's recycling pool.
        switch (item.type) {
            case 99:
                return EmptyTextView.obtainView(parent.getContext(), convertView);

            case 0:
            case 6:
            case 13:
                return CardRowHolder.bind(convertView, item, position, clickListener);

            case 1:
            case 100:
                return TextItemHolder.bind(convertView, item, position, clickListener);

            case 2:
                return RichRowHolder.bind(convertView, item, position, clickListener);

            case 3:
                // In layout 5, headers use the shared HeaderViewHolder row instead of
                // SectionHeaderView.
                if (data.layout == 5) {
                    return HeaderViewHolder.bindRow(convertView, item, position);
                }
                return SectionHeaderView.obtainView(parent.getContext(), convertView, item);

            case 4: {
                // The label is shown as a panel only on tablets, and never in layout 5.
                boolean showAsPanel = DeviceUtils.isTablet() && data.layout != 5;
                return LabelHolder.createView(convertView, item, data.footer, showAsPanel);
            }

            case 5:
                return TextImageHolder.createView(convertView, item, screenWidth);

            case 7:
                return ColorBarHolder.createView(convertView, item.label, item.value);

            case 8:
                return ActionRowHolder.createView(convertView, item);

            case 9:
                return TileView.bind(parent.getContext(), convertView, item);

            case 10: {
                String options = item.getExtra("options");
                // The option row is used only when the item has a click handler and a non-empty
                // "options" extra; for example, a null onClick falls back to DetailRowHolder even
                // when options are present.
                if (item.onClick != null && options != null && options.length() > 0) {
                    return OptionRowHolder.createView(convertView, item, position, clickListener);
                }
                return DetailRowHolder.create(convertView, item);
            }

            case 11:
                return TitleValueHolder.createView(convertView, item);

            case 12:
                return IconRowHolder.createView(convertView, item);

            case 14:
                return SplitRowHolder.bind(convertView, item);

            default:
                return null;
        }
    }

    public void setData(FormData formData) {
        data = formData;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        short type = data.getVisibleItem(position).type;
        // Types 3 and 99 are the same types that getView draws as section headers and empty text.
        return !(type == 3 || type == 99);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The width is read after the base call has already notified observers, so it applies to
        // the views built during the next layout pass.
        screenWidth = UiUtils.getScreenWidth();
    }
}
