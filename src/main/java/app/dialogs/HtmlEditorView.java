/*
 * A full-screen rich text editor: load builds an EditText filled from an HTML string, and leaving
 * the screen turns the edited text back into HTML for the ValueCallback. toSpanned swaps list tags
 * for zero-width-space markers and "* " lines before Html.fromHtml, and normalizeHtml undoes that
 * after Html.toHtml. Menu actions insert a date stamp, start voice input or open a note picker
 * whose HTML is inserted at the cursor. load must run before any other call, because it creates
 * the editor the rest use.
 */
package app.dialogs;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.account.AppController;
import app.resources.ResourceHelper;

import com.rennevan.BaseActivity;

import java.text.DateFormat;
import java.util.Date;

import ui.widget.MenuLayout;
import ui.widget.UiUtils;

/**
 * View to show the rich text editor
 */

public class HtmlEditorView extends MenuLayout implements PendingAction, TextCallback {

    private ValueCallback listener;
    private EditText editor;
    private ListSelectDialog attachment;

    public HtmlEditorView( Context context, ValueCallback listener ) {
        super( context );
        // Light gray until setWidget switches the background to white once the editor is shown.
        super.setBackgroundColor( 0xFFEEEEEE );
        this.listener = listener;
    }

    private void startVoice() {
        ((BaseActivity)getContext()).startVoiceRecognition();
    }

    /**
     * Reverses toSpanned. Html.toHtml writes the zero-width space as &#8203;. The double marker
     * must be replaced before the single one, or "<ul>" would come back as "</ul></ul>".
     */
    private String normalizeHtml( String html ) {
        // Html.toHtml writes paragraphs as <p dir="ltr">; plain <p> is stored instead, and
        // underline tags are dropped.
        html = html.replace( "<p dir=\"ltr\">", "<p>" );
        html = html.replace( "<u>", "" );
        html = html.replace( "</u>", "" );
        html = html.replace( "&#8203;&#8203;", "<ul>" );
        html = html.replace( "&#8203;", "</ul>" );
        // Each list line turns back into an unclosed <li>, for example "<br>\n* milk" gives
        // "<li>milk".
        html = html.replace( "<br>\n* ", "<li>" );
        return html;
    }

    private void setWidget( View child ) {
        // create a scroll view for the widget
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1 );
        // The shared params have weight 1, so the scroll view and the editor inside it fill the
        // vertical layout.
        ScrollView svw = new ScrollView( getContext() );
        svw.setBackgroundColor( 0 );
        svw.addView( child, lp );
        // display scroll view
        addView( svw, lp );
        super.setBackgroundColor( 0xFFFFFFFF );
        requestLayout();
    }

    private CharSequence toSpanned( String html ) {
        // Example: "<ul><li>a</li></ul>" becomes "&#8203;&#8203;<br>\n* a&#8203;", which fromHtml
        // shows as a line "* a" bracketed by invisible zero-width spaces.
        html = html.replace( "<ul>", "&#8203;&#8203;" );
        html = html.replace( "</ul>", "&#8203;" );
        html = html.replace( "<li>", "<br>\n* " );
        html = html.replace( "</li>", "" );
        CharSequence span = Html.fromHtml( html, null, null );
        return span;
    }

    private String dateStamp() {
        DateFormat df = android.text.format.DateFormat.getDateFormat( getContext() );
        DateFormat tf = android.text.format.DateFormat.getTimeFormat( getContext() );
        Date now = new Date();
        String stamp = df.format( now ) + " " + tf.format( now );
        // The user name is added only when more than one user is set up, giving "date time name".
        if( AppController.getSettingsManager().getUserCount() > 1 ) {
            stamp = stamp + " " + AppController.getSettingsManager().getSetting( "username" );
        }
        return stamp;
    }

    private void saveContent() {
        // Hides the keyboard first; the Html.toHtml output is trimmed, then has its list markers
        // turned back into tags before it is reported.
        UiUtils.toggleKeyboard( getContext(), false, editor );
        String value = Html.toHtml( editor.getText() ).trim();
        value = normalizeHtml( value );
        listener.onValueChosen( value );
    }

    /**
     * Inserts at the selection start and adds a newline; any selected text stays and the new text
     * goes before it.
     */
    public void insertText( String text ) {
        int x = editor.getSelectionStart();
        Editable input = editor.getText();
        input.insert( x, text + "\n" );
    }

    public void load( String title, String initial ) {
        // Clears views from any earlier load, so calling load again replaces the editor.
        super.removeAllViews();
        super.setOrientation( LinearLayout.VERTICAL );
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
        super.setLayoutParams( lp );
        // text editor widget
        editor = new EditText( getContext() );
        // set text color to black
        editor.setTextColor( 0xFF000000 );
        editor.setBackgroundColor( 0xFFFFFFFF );
        editor.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES );
        // A null initial value opens an empty editor.
        CharSequence span = toSpanned( initial != null ? initial : "" );
        editor.setText( span, TextView.BufferType.SPANNABLE );
        // A missing or non-positive "htmlarea.max" setting leaves the length unlimited; the limit
        // counts editor characters, including the zero-width markers, not HTML length.
        int maxLen = AppController.getSettingsManager().getIntSetting( "htmlarea.max", -1 );
        if( maxLen > 0 ) {
            editor.setFilters( new InputFilter[] { new InputFilter.LengthFilter( maxLen ) } );
        }
        // show editor and set up menu
        DialogUtils.setupActionBar( getContext(), title );
        setWidget( editor );
        ((BaseActivity)super.getContext()).setScreen( this );
        UiUtils.toggleKeyboard( getContext(), true, editor );
    }

    @Override
    public void execute() {
        saveContent();
    }

    /**
     * Receives HTML, for example from the picker opened by action -11, which gets this view as its
     * callback; the text is parsed and inserted at the selection start rather than appended at the
     * end.
     */
    @Override
    public void onTextChosen( String string ) {
        // append as HTML
        Editable input = editor.getText();
        Spanned span = Html.fromHtml( string, null, null );
        int idx = editor.getSelectionStart();
        input.insert( idx, span );
    }

    @Override
    public boolean onBackPressed() {
        // Back saves rather than discards the text, the same as the home action.
        saveContent();
        return true;
    }

    @Override
    public boolean performMenuAction( int id ) {
        // -1 inserts a date stamp line, -10 starts voice input, -11 opens the note list, home
        // saves, and -3 hides the keyboard and cancels without saving; any other id returns false.
        switch( id ) {
            case -10:
                startVoice();
                return true;
            case -11:
                (attachment = new ListSelectDialog( getContext(), this )).showChoices();
                return true;
            case -1:
                int x = editor.getSelectionStart();
                Editable input = editor.getText();
                input.insert( x, dateStamp() + "\n" );
                return true;
            case -3:
                UiUtils.toggleKeyboard( getContext(), false, editor );
                listener.onCancelled();
                return true;
            case android.R.id.home:
                saveContent();
                return true;
        }
        return false;
    }

    @Override
    public void inflateMenu( Menu menu ) {
        menu.clear();
        // date stamp
        MenuItem item = menu.add( 0, -1, Menu.NONE, "Insert Date" );
        item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
        item.setIcon( ResourceHelper.getWhiteDrawableId( "calendar" ) );
        // insert voice
        item = menu.add( 0, -10, Menu.NONE, "" );
        item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
        item.setIcon( ResourceHelper.getWhiteDrawableId( "voice" ) );
        // insert note
        if( AppController.getSettingsManager().hasNotebooks() ) {
            item = menu.add( 0, -11, Menu.NONE, "Insert Note" );
            item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
            item.setIcon( ResourceHelper.getWhiteDrawableId( "addfile" ) );
        }
    }
}
