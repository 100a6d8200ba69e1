package app.dialogs;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Dialog to enter a value that is returned together with a reading, as reading|value
 */

class ReadingDialog extends TextInputDialog {

    /**
     * Text before the first "|" in the data passed to showLimited; kept so execute can put it back
     * in front of the typed value.
     */
    private String reading;

    public ReadingDialog( Context context, ValueCallback listener ) {
        super( context, listener );
    }

    @Override
    public void execute() {
        String text = input.getText().toString();
        String value;
        // Both parts empty gives "", not "|", so an untouched entry reads as no value.
        if( reading.length() == 0 && text.length() == 0 ) {
            value = "";
        } else {
            value = reading + "|" + text;
        }
        listener.onValueChosen( value );
        inputMethod.hideSoftInputFromWindow( input.getWindowToken(), 0 );
    }

    @Override
    public void showLimited( String title, String data, short input_type, int digits ) {
        // Only the first two parts are used. For example "12|34" gives reading "12" and text "34",
        // while "" or an unset (null) value gives reading "" and text "".
        String[] words = ( data != null ? data : "" ).split( "\\|" );
        // get values
        reading = words.length > 0? words[ 0 ] : "";
        String text = words.length > 1? words[ 1 ] : "";
        String name = title + " " + reading;
        // set up controls
        input = new EditText( context );
        input.setInputType( InputType.TYPE_CLASS_TEXT );
        // The raw type only changes what the keyboard is told, so a phone pad appears while the
        // field keeps its text handling.
        input.setRawInputType( InputType.TYPE_CLASS_PHONE );
        input.setHint( "Reading" );
        input.setText( text );
        LinearLayout layout = new LinearLayout( context );
        layout.setOrientation( LinearLayout.VERTICAL );
        layout.addView( input );
        // show reading entry and text box
        input.requestFocus();
        input.setSelection( text.length() );
        // Set before showDialog, because validateDigits reads it when OK is tapped.
        digitCount = digits;
        showDialog( name, layout );
    }
}
