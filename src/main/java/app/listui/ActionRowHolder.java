/*
 * Builds and binds list rows for a form field whose value holds a timestamp. createView reuses a
 * recycled view only when its tag is already an ActionRowHolder; otherwise it inflates the row
 * layout and stores a new holder in the tag. bindRow then fills the views. A non-zero timestamp
 * shows the date, the optional time and the secondary view, and wires click handlers to the
 * activity's controller. A zero timestamp hides them and disables the row.
 */
package app.listui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennevan.BaseActivity;
import com.rennevan.R;

import app.form.FormField;
import app.form.FormListener;
import app.format.DateFormatter;
import app.resources.ResourceHelper;
import app.util.DateUtils;
import app.util.EmailValidator;
import app.util.NumberUtils;
import ui.widget.UiUtils;

/**
 * Caches the row's child views, so rebinding a recycled row needs no repeated findViewById
 * lookups.
 */
class ActionRowHolder {
    private TextView dateView;
    private TextView timeView;
    private TextView titleView;
    private ImageView statusIcon;
    private View rowView;
    private View secondaryView;
    private TextView valueView;

    private ActionRowHolder(View rootView) {
        this.titleView = (TextView) rootView.findViewById(ResourceHelper.actionTitleId);
        this.dateView = (TextView) rootView.findViewById(ResourceHelper.actionDateId);
        this.valueView = (TextView) rootView.findViewById(ResourceHelper.actionValueId);
        this.timeView = (TextView) rootView.findViewById(ResourceHelper.actionTimeId);
        this.rowView = rootView.findViewById(ResourceHelper.actionRowId);
        this.secondaryView = rootView.findViewById(ResourceHelper.actionSecondaryId);
        this.statusIcon = (ImageView) rootView.findViewById(ResourceHelper.actionIconId);
    }

    public static View createView(View existingView, FormField field) {
        ActionRowHolder holder;
        if (existingView == null || !(existingView.getTag() instanceof ActionRowHolder)) {
            existingView = UiUtils.inflateLayout(ResourceHelper.actionRowLayout);
            holder = new ActionRowHolder(existingView);
            existingView.setTag(holder);
        } else {
            holder = (ActionRowHolder) existingView.getTag();
        }
        // The cast requires the view's context to be a BaseActivity, because its controller
        // receives every click and long click from the row.
        holder.bindRow(field, ((BaseActivity) existingView.getContext()).getController());
        return existingView;
    }

    private void bindRow(final FormField field, final FormListener listener) {
        // The field's value is read as a long, and a result of 0 selects the empty branch below.
        long timestamp = NumberUtils.parseLong(field.value);
        this.titleView.setText(EmailValidator.formatLabel(field.label));
        CellStyles.bindTextColor(this.titleView, field);
        // The value line always shows the fixed record_time string, not the field's value, and
        // takes the same colour rule as the title.
        String valueText = ResourceHelper.getStringSafe(R.string.record_time);
        this.valueView.setText(EmailValidator.formatLabel(valueText));
        CellStyles.bindTextColor(this.valueView, field);
        if (timestamp != 0) {
            this.dateView.setVisibility(View.VISIBLE);
            this.dateView.setText(DateFormatter.formatDate(timestamp));
            this.secondaryView.setVisibility(View.VISIBLE);
            CellStyles.showIcon(this.statusIcon, null);
            // The time line appears only when isNotMidnight holds, so a date-only timestamp shows
            // just the date.
            if (DateUtils.isNotMidnight(timestamp)) {
                this.timeView.setVisibility(View.VISIBLE);
                this.timeView.setText(DateFormatter.formatTime(timestamp));
            } else {
                this.timeView.setVisibility(View.GONE);
            }
            // Clickable is set here, while setOnLongClickListener marks the view long-clickable by
            // itself.
            this.rowView.setClickable(true);
            this.rowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(field);
                    return true;
                }
            });
            // A tap on the row reports code 20 and a tap on the secondary view reports 22, so the
            // controller can tell them apart. Long presses on either report the same
            // onItemLongClick.
            this.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemIndexChanged(field, 20);
                }
            });
            this.secondaryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemIndexChanged(field, 22);
                }
            });
            this.secondaryView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(field);
                    return true;
                }
            });
            // Returning here skips the reset code below, which runs only for a zero timestamp.
            return;
        }
        // Without a timestamp, the row's click and long-click listeners are removed. The secondary
        // view's listeners and timeView's visibility are not reset here; that view is hidden.
        this.dateView.setVisibility(View.GONE);
        // setOnClickListener marks a view clickable even when given null, so setClickable(false)
        // must come after it. The same holds for the long-click pair that follows.
        this.rowView.setOnClickListener(null);
        this.rowView.setClickable(false);
        this.rowView.setOnLongClickListener(null);
        this.rowView.setLongClickable(false);
        // The "new" icon id replaces the null id passed when a timestamp is present.
        CellStyles.showIcon(this.statusIcon, "new");
        this.secondaryView.setVisibility(View.GONE);
    }
}
