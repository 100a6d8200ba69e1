/*
 * An alert dialog holding one input view, which reports the text to a ValueCallback on OK or Done
 * and calls onCancelled on Cancel or back. prepare builds an EditText with a keyboard chosen from
 * a numeric type code and opens it through showDialog; showLimited does the same after setting an
 * expected digit count. Both OK and the Done key go through validateDigits, which may ask for
 * confirmation before execute reports the value. Subclasses override execute and may pass their
 * own content view to showDialog, but must set input first, since showDialog and the keyboard code
 * read it.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.ResourceHelper;
import com.rennevan.R;

import ui.widget.UiUtils;

/**
 * Dialog to enter a value to the input box. The input type selects the keyboard, and an expected
 * number of digits can be checked
 */

public class TextInputDialog implements DialogInterface.OnCancelListener, PendingAction {

    protected ValueCallback listener;
    protected Context context;
    protected InputMethodManager inputMethod;
    protected EditText input;
    private short inputType;
    private AlertDialog dialog;
    /**
     * 0 turns the digit check off; only showLimited or a subclass sets it, and prepare does not
     * reset it.
     */
    int digitCount;

    public TextInputDialog( Context context, ValueCallback listener ) {
        this.context = context;
        this.listener = listener;
        // Kept for hiding the keyboard from execute and dismissAndCancel.
        inputMethod = (InputMethodManager)context.getSystemService( Context.INPUT_METHOD_SERVICE );
    }

    /**
     * Being static, it needs no dialog instance; only types 2, 4 and 5 get extras beyond the raw
     * input type.
     */
    public static void setupInput( EditText input, short inputType ) {
        int raw_type = inputTypeFor( inputType );
        input.setInputType( raw_type );
        if( inputType == 2 ) {
            input.setSingleLine( false );
            // Multi-line text may grow to 999 lines; every other type is single-line.
            input.setMaxLines( 999 );
        } else {
            input.setSingleLine( true );
        }
        if( inputType == 5 ) {
            input.addTextChangedListener( new PhoneNumberFormattingTextWatcher() );
        }
        if( inputType == 4 ) {
            input.setTransformationMethod( PasswordTransformationMethod.getInstance() );
            // After the password mask is set, the typeface is set back to the default one.
            input.setTypeface( Typeface.DEFAULT );
        }
    }

    // 2: multi-line text, 3: e-mail, 4: password, 5: phone, 6 to 8: numbers, others: text
    private static int inputTypeFor( int inputType ) {
        switch( inputType ) {
            case 4:
                return InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
            case 5:
                return InputType.TYPE_CLASS_PHONE;
            case 2:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            case 3:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case 6:
                return InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER;
            case 7:
            case 8:
                // Types 7 and 8 map to the same signed decimal keyboard.
                return InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER;
            default:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }
    }

    private void onOkClicked( DialogInterface dlg, int which ) {
        validateDigits();
    }

    private void onCancelClicked( DialogInterface dlg, int which ) {
        dismissAndCancel();
    }

    private void showKeyboard() {
        UiUtils.toggleKeyboard( context, true, input );
    }

    private void dismissAndCancel() {
        // Hides the keyboard before dismissing, then tells the listener once.
        inputMethod.hideSoftInputFromWindow( input.getWindowToken(), 0 );
        dialog.dismiss();
        listener.onCancelled();
    }

    private void validateDigits() {
        String text = input.getText().toString();
        // Accepted without warning when the text is exactly "0", no count is set, or the length
        // matches; for example, count 6 accepts "001234" but warns for "1234".
        if( "0".equals( text ) || digitCount == 0 || text.length() == digitCount ) {
            execute();
            // Reports first, then dismisses; on the Done key path the dialog is still open at this
            // point.
            dialog.dismiss();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder( context );
            alert.setTitle( "Warning" );
            alert.setMessage( "The number of digits should be " + digitCount + "\nHave you included the leading zeros?\nTap OK to continue or Cancel to Re-enter." );
            alert.setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    // Yes keeps the entry as typed and reports it.
                    execute();
                    TextInputDialog.this.dialog.dismiss();
                }
            } );
            // No closes the warning and shows the input dialog again (its OK has closed it) for re-entry.
            alert.setNegativeButton( android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    TextInputDialog.this.dialog.show();
                }
            } );
            alert.show();
        }
    }

    @Override
    public void execute() {
        // Reports the raw text, which may be empty; no trimming is done.
        String text = input.getText().toString();
        listener.onValueChosen( text );
        inputMethod.hideSoftInputFromWindow( input.getWindowToken(), 0 );
    }

    public void prepare( String title, String input_text, short input_type ) {
        inputType = input_type;
        // setup box
        input = new EditText( context );
        input.setBackgroundColor( Color.TRANSPARENT );
        setupInput( input, input_type );
        // A null starting text leaves the box empty.
        if( input_text != null ) {
            input.setText( input_text );
        }
        // validate text on enter
        input.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction( TextView view, int action, KeyEvent event ) {
                // Only the Done action is handled; other editor actions return false and get
                // default handling.
                if( action == EditorInfo.IME_ACTION_DONE ) {
                    validateDigits();
                    return true;
                }
                return false;
            }
        } );
        showDialog( title, input );
    }

    public void showLimited( String title, String initial, short input_type, int digits ) {
        digitCount = digits;
        prepare( title, initial, input_type );
    }

    @Override
    public void onCancel( DialogInterface dlg ) {
        dismissAndCancel();
    }

    protected void showDialog( String title, View content ) {
        // show dialog box
        AlertDialog.Builder alert = new AlertDialog.Builder( this.context );
        alert.setTitle( title );
        // wrap and add view to vertical layout
        LinearLayout layout = new LinearLayout( context );
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        layout.addView( content, lp );
        layout.setOrientation( LinearLayout.VERTICAL );
        int padding = UiUtils.dpToPx( 10 );
        layout.setPadding( padding, padding, padding, padding );
        alert.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                onOkClicked( dialog, which );
            }
        });
        alert.setNegativeButton( ResourceHelper.getStringSafe( R.string.cancel ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                onCancelClicked( dialog, which );
            }
        });
        alert.setView( layout );
        dialog = alert.create();
        // Touches outside do not cancel, so only back or Cancel end the dialog without a value.
        dialog.setCanceledOnTouchOutside( false );
        // A back-key cancel goes to onCancel, which hides the keyboard and calls onCancelled, the
        // same as the Cancel button.
        dialog.setOnCancelListener( this );
        dialog.show();
        // highlight the OK button
        Button btn = dialog.getButton( DialogInterface.BUTTON_POSITIVE );
        // Styled after show, since getButton gives the button only once the dialog is created.
        btn.setTextColor( Color.WHITE );
        btn.setBackground( ResourceHelper.loadDrawable( R.drawable.ok_button_background ) );
        btn.setMinWidth( UiUtils.dpToPx( 120 ) );
        // show keyboard after delay
        input.setSelection( input.getText().toString().length() );
        // The keyboard opens 100 ms after show, posted to the main thread, once the dialog window
        // is up.
        Handler handler = new Handler( Looper.getMainLooper() );
        handler.postDelayed( new Runnable() {
            public void run() {
                showKeyboard();
            }
        }, 100 );
    }
}
