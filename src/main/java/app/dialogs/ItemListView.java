/*
 * A full-screen searchable list for choosing one or several option values. showItems builds a
 * FormData of radio or check options and shows it through an ItemAdapter. With no options it goes
 * straight to a text prompt if new entries are allowed, or shows an info message otherwise. A tap
 * in single mode selects the row and reports at once; in multi mode rows toggle and the checked
 * values are reported on back or home. setAllowNew and setMultiSelect must be called before
 * showItems and before the menu is built, since both read these flags.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import app.form.FormData;
import app.form.FormField;
import app.listui.ItemAdapter;
import app.resources.ResourceHelper;
import app.util.DeviceUtils;

import com.rennevan.BaseActivity;
import com.rennevan.R;

import java.util.ArrayList;

import ui.widget.MenuLayout;
import ui.widget.UiUtils;

/**
 * View to show a list with search capability
 */

class ItemListView extends MenuLayout implements AdapterView.OnItemClickListener, ValueCallback {

    private Context context;
    private ValueCallback listener;

    private String title;
    protected SearchView searchView;
    private ListView list;
    private ItemAdapter adapter;

    private boolean multiSelect;
    private boolean allowNew;

    public ItemListView( Context context, ValueCallback listener ) {
        super( context );
        setOrientation( LinearLayout.VERTICAL );
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
        setLayoutParams( lp );
        this.listener = listener;
        this.context = context;
    }

    private void applyFilter( String query ) {
        adapter.setFilter( query );
        // A null query, passed after each row tap, also collapses the search box.
        if( query == null && searchView != null ) {
            searchView.setIconified( true );
            searchView.setIconified( true );
        }
    }

    private void promptText( String title ) {
        // The typed search text becomes the starting text of the prompt, so a search with no match
        // can be entered as a new value.
        String query = "";
        if( searchView != null ) {
            query = searchView.getQuery().toString();
        }
        if( title == null || title.length() == 0 ) {
            title = ResourceHelper.getStringSafe( R.string.untitled );
        }
        // This view is the prompt's callback, so the typed text arrives in onValueChosen and a
        // cancel in onCancelled.
        new TextInputDialog( getContext(), this ).prepare( title, query, (short)1 );
    }

    private void showEmptyMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );
        builder.setMessage( "There is no item to choose from" );
        builder.setTitle( "Info" );
        builder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialogInterface, int i ) {
                onEmptyOk( dialogInterface, i );
            }
        });
        builder.show();
    }

    private void onEmptyOk( DialogInterface dialog, int which ) {
        // Closing the info box also ends the choice for the caller, through onCancelled.
        dialog.cancel();
        listener.onCancelled();
    }

    public void setAllowNew( boolean flag ) {
        allowNew = flag;
    }

    public void setMultiSelect( boolean flag ) {
        multiSelect = flag;
    }

    @SuppressWarnings( "unchecked" )
    public void showItems( String title, String initVal, ArrayList options ) {
        this.title = title;
        // if there are no items, there is no choice
        if( options == null || options.size() == 0 ) {
            // Without options there is no list: with allowNew the user goes straight to the text
            // prompt, otherwise only the info box shows and this screen is never set.
            if( allowNew ) {
                promptText( this.title );
            } else {
                showEmptyMessage();
            }
            return;
        }
        // show list
        list = new ListView( getContext() );
        list.setTextFilterEnabled( true );
        list.setOnItemClickListener( this );
        list.setBackgroundColor( Color.WHITE );
        list.setCacheColorHint( Color.WHITE );
        Drawable divider = new ColorDrawable( 0xFFE7E7E7 );
        list.setDivider( divider );
        list.setDividerHeight( 1 );
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
        super.addView( list, lp );
        DialogUtils.setupActionBar( getContext(), this.title );
        // make it appear same as HTML editor on tablet
        if( DeviceUtils.isTablet() ) {
            // On tablets in landscape, 150dp side padding narrows the list; in portrait the margin
            // is 0, but the gray background still applies.
            int margin = UiUtils.isLandscape()? UiUtils.dpToPx( 150 ) : 0;
            setPadding( margin, 0, margin, 0 );
            setBackgroundColor( 0xFFEEEEEE );
        }
        // create local list
        FormData formData = new FormData();
        if( multiSelect ) {
            formData.setMultiCheckOptions( initVal, options );
        } else {
            formData.setRadioOptions( initVal, options );
        }
        adapter = new ItemAdapter( formData );
        list.setAdapter( adapter );
        // show screen
        ((BaseActivity)super.getContext()).setScreen( this );
    }

    @Override
    public void onSelected( String value ) {
        // not used by this view
    }

    @Override
    public void onItemClick( AdapterView parent, View view, int position, long rowId ) {
        FormField opt = adapter.getEntry( position );
        applyFilter( null );
        if( !multiSelect ) {
            // for the "other" option, prompt for text; the prompt reports the typed value
            if( "other".equals( opt.key ) ) {
                // The prompt gets the outer listener, not this view, so the typed text goes
                // directly to that listener's onValueChosen.
                new TextInputDialog( context, listener ).prepare( title, "", (short)1 );
                return;
            }
            // in single select mode, invoke the default menu action
            adapter.selectRadio( opt );
            // Reports the checked values at once, as back or home would.
            performMenuAction( 1 );
        } else {
            // In multi mode a tap only flips the row's check; nothing is reported until back or
            // home.
            opt.toggle();
        }
    }

    @Override
    public void onValueChosen( String value ) {
        // Text typed in a prompt opened by promptText arrives here and goes to the listener's
        // onSelected, not its onValueChosen.
        listener.onSelected( value );
    }

    @Override
    public void onCancelled() {
        // Only a cancel from the empty-options prompt is passed on; once a list is shown, a
        // cancelled prompt leaves the list open.
        if( adapter == null ) {
            listener.onCancelled();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back ends the screen the same way as action 1.
        performMenuAction( 1 );
        return true;
    }

    @Override
    public boolean performMenuAction( int id ) {
        // Hides the keyboard for every id, including ids this view does not handle.
        UiUtils.toggleKeyboard( getContext(), false, list );
        String value;
        // Ids match inflateMenu: 3 is New. Action 1 and home both report the checked values
        // as the value.
        switch( id ) {
            case 3:
                promptText( title );
                return true;
            case 1:
            case android.R.id.home:
                value = adapter.getCheckedValues();
                listener.onValueChosen( value );
                return true;
        }
        return false;
    }

    @Override
    public void inflateMenu( Menu menu ) {
        menu.clear();
        // search
        SearchView.OnQueryTextListener qlistener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit( String queryText ) {
                applyFilter( queryText );
                return true;
            }

            @Override
            public boolean onQueryTextChange( String newText ) {
                // Typing changes nothing; the filter is applied only on submit.
                return false;
            }
        };
        ActionBar bar = DialogUtils.getActionBarOf( context );
        // Built from the action bar's themed context, so the search box is styled like the bar it
        // sits in.
        searchView = new SearchView( bar.getThemedContext() );
        searchView.setOnQueryTextListener( qlistener );
        searchView.setIconifiedByDefault( true );
        MenuItem item = menu.add( Menu.NONE, 1, Menu.NONE, ResourceHelper.getStringSafe( R.string.search ) );
        item.setIcon( ResourceHelper.getWhiteDrawableId( "search" ) );
        item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
        item.setActionView( searchView );
        // new
        if( allowNew ) {
            item = menu.add( Menu.NONE, 3, Menu.NONE, "New" );
            item.setIcon( ResourceHelper.getWhiteDrawableId( "new" ) );
            item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
        }
    }
}
