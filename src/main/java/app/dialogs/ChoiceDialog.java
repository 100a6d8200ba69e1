/*
 * Shows a list of SelectOption labels as a single-choice alert dialog and reports the picked
 * option's value to the ValueCallback. show must run first, because onClick reads the list and
 * title it stores. A tap reports the value at once. An option whose value is "other" instead opens
 * a TextInputDialog that reports to the same callback.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.util.SelectOption;

import java.util.ArrayList;

/**
 * Small dialog to show a list of fixed choices and return a selected value
 */

class ChoiceDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
    private Context context;
    private ValueCallback listener;
    private ArrayList items;
    private String title;

    public ChoiceDialog( Context context, ValueCallback listener ) {
        this.context = context;
        this.listener = listener;
    }

    public void show( String title, String initial, ArrayList options ) {
        this.title = title;
        items = options;
        int sz = options.size();
        String[] choices = new String[ sz ];
        // Stays -1 when initial is null or matches no option value, which leaves no item checked;
        // if several options share the value, the last one is checked.
        int initial_pos = -1;
        // fill choices
        for( int j = 0; j < sz; j++ ) {
            // Every element must be a SelectOption, or this cast throws.
            SelectOption opt = (SelectOption)options.get( j );
            choices[ j ] = opt.label;
            if( initial != null && initial.equals( opt.value ) ) {
                initial_pos = j;
            }
        }
        // open dialog
        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( this.title );
        builder.setOnCancelListener( this );
        builder.setSingleChoiceItems( choices, initial_pos, this );
        builder.show();
    }

    @Override
    public void onCancel( DialogInterface dlg ) {
        listener.onCancelled();
    }

    @Override
    public void onClick( DialogInterface dlg, int which ) {
        if( which == DialogInterface.BUTTON_NEGATIVE ) {
            onCancel( dlg );
        } else if( which >= 0 && which < items.size() ) {
            // Reached only for indices inside the list, which keeps out negative button codes; a
            // tap on item 2 reports items.get(2).value unless that value is "other".
            SelectOption option = (SelectOption)items.get( which );
            String value = option.value;
            if( "other".equals( value ) ) {
                // prompt to enter string
                new TextInputDialog( context, listener ).prepare( title, "", (short)1 );
            } else {
                listener.onValueChosen( value );
            }
        }
        dlg.dismiss();
    }
}
