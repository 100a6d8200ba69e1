/*
 * Hosts a SignatureCanvas as a full screen. showSignature loads the initial Base64 image and shows
 * the screen. Clear (menu id 3) empties the canvas, and back or home end the screen through
 * finishSignature.
 */
package app.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.resources.ResourceHelper;

import com.rennevan.BaseActivity;
import com.rennevan.R;

import ui.widget.MenuLayout;
import ui.widget.UiUtils;

/**
 * Screen to draw signature
 */

class SignatureScreen extends MenuLayout {

    private ValueCallback listener;
    private SignatureCanvas signature;
    private boolean readOnly;

    public SignatureScreen( Context context, ValueCallback listener ) {
        super( context );
        setOrientation( LinearLayout.VERTICAL );
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
        setLayoutParams( lp );
        this.listener = listener;
    }

    private void finishSignature() {
        // Read-only screens always cancel. Otherwise a null from getImage, meaning the loaded
        // image was left as it was, also cancels, while "" from an empty canvas is reported as the
        // chosen value; for example, clearing a loaded signature and going back reports "".
        if( readOnly ) {
            listener.onCancelled();
        } else {
            String val = signature.getImage();
            if( val != null ) {
                listener.onValueChosen( val );
            } else {
                listener.onCancelled();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        finishSignature();
        return true;
    }

    @Override
    public boolean performMenuAction( int id ) {
        switch( id ) {
            case 3:
                signature.clear();
                return true;
            case android.R.id.home:
                finishSignature();
                return true;
        }
        return false;
    }

    @Override
    public void inflateMenu( Menu menu ) {
        menu.clear();
        // Read-only screens get no Clear item, so the canvas cannot be reset from the menu.
        if( !readOnly ) {
            menu.add( Menu.NONE, 3, Menu.NONE, ResourceHelper.getStringSafe( R.string.clear ) ).setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
        }
    }

    /**
     * Must run before the menu or back key are used, since they read the canvas and the readOnly
     * flag set here.
     */
    public void showSignature( String title, String initVal, boolean readOnly ) {
        // set up signature view
        signature = new SignatureCanvas( getContext(), null );
        signature.setImage( initVal );
        this.readOnly = readOnly;
        // add views
        setBackgroundColor( 0xFFE7E7E7 );
        super.setGravity( Gravity.CENTER_VERTICAL );
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        super.addView( signature, lp );
        int padding = UiUtils.dpToPx( 10 );
        // Height comes from the canvas's own measure; the canvas is centered vertically with 10dp
        // side padding.
        setPadding( padding, 0, padding, 0 );
        DialogUtils.setupActionBar( getContext(), title );
        // show screen
        ((BaseActivity)super.getContext()).setScreen( this );
    }
}
