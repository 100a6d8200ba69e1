/*
 * A drawing view for a signature. Touches build a Path, which onDraw shows over a gray "sign here"
 * line. getImage renders only the path, scales it to 100 px high and returns it as a Base64 PNG.
 * setImage loads a saved Base64 image instead, which onDraw shows in place of the path until clear
 * resets both.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import app.resources.ResourceHelper;
import com.rennevan.R;

import java.io.ByteArrayOutputStream;

import ui.widget.UiUtils;

/**
 * A view to draw a signature and encode it as a Base64 PNG image
 */

public class SignatureCanvas extends View {

    private Paint paint;
    private Path path;
    private Bitmap image;

    public SignatureCanvas( Context context, AttributeSet attrs ) {
        super( context, attrs );
        setBackgroundColor( Color.WHITE );
        // set up drawing parameters
        int thickness = UiUtils.dpToPx( 4 );
        paint = new Paint();
        paint.setAntiAlias( true );
        paint.setColor( Color.BLACK );
        paint.setStyle( Paint.Style.STROKE );
        paint.setStrokeJoin( Paint.Join.ROUND );
        paint.setStrokeWidth( thickness );
        // path to hold drawing
        path = new Path();
    }

    public void clear() {
        image = null;
        path.reset();
        invalidate();
    }

    /**
     * Returns null while a loaded image is shown, "" when nothing has been drawn, and the new
     * drawing otherwise; SignatureScreen treats null as no change.
     */
    public String getImage() {
        // the image is already set
        if( image != null ) {
            return null;
        }
        // the path is empty
        if( path.isEmpty() ) {
            return "";
        }
        // paint and scale the image
        int width = getWidth();
        int height = getHeight();
        // The new ARGB_8888 bitmap starts transparent, and neither the white view background nor
        // the signature line is drawn into it.
        Bitmap bm = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
        Canvas pad = new Canvas( bm );
        pad.drawPath( path, paint );
        // Keeps the aspect ratio at 100 px high: a 500 x 250 view gives w2 = 500 * 100 / 250 =
        // 200, so the image is 200 x 100.
        int w2 = width * 100 / height;
        bm = Bitmap.createScaledBitmap( bm, w2, 100, false );
        // encode to PNG
        ByteArrayOutputStream baos = new ByteArrayOutputStream( 10240 );
        bm.compress( Bitmap.CompressFormat.PNG, 100, baos );
        String str = Base64.encodeToString( baos.toByteArray(), Base64.DEFAULT );
        return str;
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        if( image != null ) {
            int w1 = getWidth();
            // A loaded image is stretched to the view width with its aspect kept; for example, a
            // 200 x 100 image in a 500-wide view is drawn 500 x 250.
            int h1 = image.getHeight() * w1 / image.getWidth();
            canvas.drawBitmap( Bitmap.createScaledBitmap( image, w1, h1, false ), 0, 0, null );
        } else {
            canvas.drawPath( path, paint );
            // draw signature line
            int fontSize = UiUtils.dpToPx( 18 );
            Paint tmp = new Paint();
            tmp.setStrokeWidth( UiUtils.dpToPx( 1 ) );
            tmp.setColor( Color.GRAY );
            tmp.setTextSize( fontSize );
            // The line runs from 5% to 95% of the width at three quarters of the height, with the
            // label one font size plus 10 px below it, indented by half a font size.
            int start = getWidth() * 5 / 100;
            int end = getWidth() - start;
            int row = getHeight() * 3 / 4;
            canvas.drawLine( start, row, end, row, tmp );
            canvas.drawText( ResourceHelper.getStringSafe( R.string.sign_here ), start + fontSize / 2, row + fontSize + 10, tmp );
        }
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        int hSpecMode = MeasureSpec.getMode( widthMeasureSpec );
        int hSpecSize = MeasureSpec.getSize( widthMeasureSpec );
        // Width defaults to 500 px, is taken as given under EXACTLY and capped under AT_MOST, and
        // height is always half the width; for example, AT_MOST 1080 gives 500 x 250.
        int width = 500;
        if( hSpecMode == MeasureSpec.EXACTLY ) {
            width = hSpecSize;
        } else if( hSpecMode == MeasureSpec.AT_MOST ) {
            width = Math.min( width, hSpecSize );
        }
        setMeasuredDimension( width, width / 2 );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        float x = event.getX();
        float y = event.getY();
        switch( event.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down is what lets the view receive the following move and up
                // events.
                path.moveTo( x, y );
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo( x, y );
                invalidate();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * @param val Base64 encoded image data
     */
    public void setImage( String val ) {
        // Null or empty clears the loaded image, so the drawn path shows again.
        if( val == null || val.length() <= 0 ) {
            image = null;
        } else {
            byte[] data = Base64.decode( val, Base64.DEFAULT );
            if( data != null ) {
                image = BitmapFactory.decodeByteArray( data, 0, data.length );
            }
        }
    }
}
