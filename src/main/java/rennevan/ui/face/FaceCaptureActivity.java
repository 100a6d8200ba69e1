/*
 * Captures a selfie once exactly one face is in view. launch stores a static callback and starts
 * the capture screen through the current BaseActivity. onCreate reads the extras, adds a capture
 * button and builds a face detector that feeds a camera source. Each tracked face's graphic stays
 * on the overlay only while the face is visible, so the overlay's count equals the faces in view.
 * A taken picture is shrunk, rotated upright and passed to the app controller as a JPEG item,
 * while closing the screen reports a cancel to the callback.
 */
package rennevan.ui.face;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.account.AppController;
import app.dialogs.ValueCallback;
import app.form.OptionItem;
import app.format.DateFormatter;
import app.image.ImageUtils;
import app.resources.ResourceHelper;
import ui.widget.FabButton;
import ui.widget.UiUtils;

import com.rennevan.BaseActivity;
import com.rennevan.BaseApplication;
import com.rennevan.FaceActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class FaceCaptureActivity extends AppCompatActivity {

    // intent request code to handle updating play services if needed.
    private static final int RC_HANDLE_GMS = 9001;
 	private CameraSource camera = null;    
    private CameraSourcePreview preview;
    private GraphicOverlay overlay;
	private FabButton captureButton;
	/**
	 * Minimum face size in percent, 30 unless the intent supplies one; createCamera turns it into
	 * a fraction.
	 */
	private int minFacePercent = 30;
	/**
	 * Action placed in the extra field of the captured item.
	 */
	private String onChangeAction;
	
    /**
     * Static so the activity created from the intent can reach it; each launch replaces the
     * previous one.
     */
    private static ValueCallback callback;

    
    public static void launch(int minFacePercent, String onChange, ValueCallback callback) 
    {
    	FaceCaptureActivity.callback = callback;
    	Intent intent = createIntent(minFacePercent, onChange );
    	BaseActivity activity = (BaseActivity) AppController.getInstance().getActivity();
    	activity.startCamera(intent);
    }
    
    private static Intent createIntent(int minFacePercent, String onChange)
    {
    	Context context = BaseApplication.getInstance().getBaseContext();
			
		// The intent targets FaceActivity and carries the two extras that onCreate reads back.
		Intent intent = new Intent(context, FaceActivity.class );
        intent.putExtra("onchange", onChange);
        intent.putExtra("minfacepercent", minFacePercent);
            
        return intent;
    }

           
    //==============================================================================================
    // Activity Methods
    //==============================================================================================

    /**
     * Initializes the UI and creates the detector pipeline.
     */
    @Override
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
        	onChangeAction = bundle.getString("onchange");
        	// If extras exist but lack "minfacepercent", getInt returns 0, replacing the default
        	// of 30.
        	minFacePercent = bundle.getInt("minfacepercent");
        }
        
        int whiteClose = ResourceHelper.getWhiteDrawableId("close");
		ActionBar bar = getSupportActionBar();
		
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeAsUpIndicator(whiteClose);
		bar.setTitle("");
		
        setContentView(ResourceHelper.faceCaptureLayout);

        FrameLayout frameLayout = findViewById(ResourceHelper.faceCaptureFrame);

        preview = findViewById(ResourceHelper.faceCapturePreview);
        overlay = findViewById(ResourceHelper.faceCaptureOverlay);

        
        // Create a capture button
        captureButton = new FabButton(this, "camera");
        captureButton.setColor(ResourceHelper.getDefaultColor());
        captureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				captureIfSingleFace();
			}
		});
        
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin = UiUtils.dpToPx(15); 
		lp.setMargins(margin, margin, margin, margin);
		// The button sits at the bottom centre, 15 dp from the edges.
		lp.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        
        frameLayout.addView(captureButton, lp);
        captureButton.show(true);        
        // The camera is only built here; onResume starts it through startPreview.
        createCamera();        
    }



    private void captureIfSingleFace()
	{
		// A tap counts only when exactly one face graphic is on the overlay; with no face or
		// several faces it is ignored.
		if (overlay.getCount() == 1)
			takePicture();
	}


	private void takePicture()
	{
		CameraSource.PictureCallback callback = new CameraSource.PictureCallback() {
			
			@Override
			public void onPictureTaken(byte[] data) 
			{
				try{
					
					byte[] byteData = processImage(data);
					
					OptionItem item = new OptionItem();
					item.label = null;
					// The item's value names the picture with the current time, and extra carries
					// the onchange action for applyAction.
					item.value = "Selfie " + DateFormatter.formatNow();
					item.mimeType = "image/jpeg";
					item.imageData = byteData;
					item.extra = onChangeAction;				
					
					AppController.getInstance().applyAction(item, true);
					
					// The screen closes only after applyAction returns; on an exception the trace
					// is printed and the screen stays open.
					finish();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		};
		
		// No shutter callback is given; only the JPEG data callback is used.
		camera.takePicture(null, callback);
	}
	
	
	private static byte [] processImage(byte [] data)
	{
		return resizeImage(data);
	}


    /**
     * Starts or restarts the camera source, if it exists.
     */
    private void startPreview() 
    {
        // Offer to fix Google Play services if they are not available
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        // When Play services are unavailable an error dialog is shown, but the preview is still
        // attempted.
        if (code != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS).show();
        }

        if (camera != null) {
            try {
                preview.start(camera, overlay);
            } catch (IOException e) {
                // A failed start releases and clears the camera, so later resumes skip starting
                // it.
                camera.release();
                camera = null;
            }
        }
    }



    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Pausing only stops the camera; it is kept for onResume and released in onDestroy.
        preview.stop();
    }


    @Override
    protected void onResume() {
        super.onResume();
        startPreview();
    }

    /**
     * Releases the camera source.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            camera.release();
        }
    }


	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	// The home arrow behaves like the back button.
    	if (item.getItemId() == android.R.id.home)
    	{
    		finishWithCallback();
    	}
    	
        return false;
    }



	@Override
    public void onBackPressed() 
    { 
    	finishWithCallback();
    }


	private void finishWithCallback()
	{
    	// With no callback stored the screen simply finishes.
    	if (callback != null)
    		callback.onCancelled();
    	
    	finish();		
	}
    

	private static byte [] resizeImage(byte [] imageData) 
	{
		if (imageData == null)
			return null;
		
		int size = 700; // max dimension (in pixels)

		// Resize the original image if its dimensions > specified size
		int width, height;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

		// Both branches take the longer side, so width and height each hold that value.
		if (options.outHeight > options.outWidth)
			width = height = Math.max(options.outHeight, options.outWidth);
		else
			width = height = Math.max(options.outHeight, options.outWidth);

		int rotateAngle = ImageUtils.getExifRotation(imageData);

		// get a scaler to resize the image
		options.inJustDecodeBounds = false;
		// Sample size is the longer side divided by 700, plus one: a 1280x960 image gives 1280/700
		// = 1, so 2, and decodes at 640x480.
		options.inSampleSize = (width / size) + 1;
		options.inDither = false;
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// Decode the subsampled image
		Bitmap reducedSizeBitmap =
				BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

		width = reducedSizeBitmap.getWidth();
		height = reducedSizeBitmap.getHeight();
		int maxSize = Math.max(width, height);

		Matrix matrix = new Matrix();

		// A decode still longer than 700 px is scaled so its longer side becomes 700: a 1000 px
		// side gives a scale of 0.7.
		if (maxSize > size) 
		{
			float scale = ((float) size) / maxSize;
			matrix.postScale(scale, scale);
		}

		if (rotateAngle != 0) {
			// The EXIF rotation is added after the scaling, so the saved picture is upright.
			matrix.postRotate(rotateAngle);
		}

		reducedSizeBitmap = Bitmap.createBitmap(reducedSizeBitmap, 0, 0,
				reducedSizeBitmap.getWidth(), reducedSizeBitmap.getHeight(), matrix, true);

		ByteArrayOutputStream blob = new ByteArrayOutputStream(100 * 1024);
		// Encodes as JPEG at quality 90; the buffer starts at 100 KB and grows as needed.
		reducedSizeBitmap.compress(Bitmap.CompressFormat.JPEG, 90, blob);

		return blob.toByteArray();
	}





    //==============================================================================================
    // Detector
    //==============================================================================================

    /**
     * Factory for creating a face processor for each face found by the detector.
     */
    private class ProcessorFactory implements MultiProcessor.Factory 
    {

        public ProcessorFactory() {}

        @Override
        public Tracker create(Object face) {
            return createProcessor((Face) face);
        }

        public Tracker createProcessor(Face face) {
            return new FaceProcessor(overlay);
        }
    }
    

    /**
     * Keeps one face's graphic on the overlay while the face is seen and removes it when the face
     * is missing or gone, which keeps the overlay count equal to the visible faces.
     */
    private class FaceProcessor extends Tracker {
        private GraphicOverlay overlay;
        private FaceGraphic graphic;
        

        FaceProcessor(GraphicOverlay overlay) {
            this.overlay = overlay;
            graphic = new FaceGraphic(overlay);
        }

        /**
         * Shows the face within the overlay.
         */
        @Override
        public void onUpdate(Detector.Detections detections, Object item) 
        {
        	Face face = (Face) item;
            addFace(detections, face);
        }

        /**
         * Records the id of the tracked face.
         */
        @Override
        public void onNewItem(int id, Object item) 
        {
        	Face face = (Face) item;
            updateFace(id, face);
        }

        /**
         * Hide the graphic when the corresponding face was not detected.
         */
        @Override
        public void onMissing(Detector.Detections detections) {
            overlay.remove(graphic);
        }

        /**
         * Called when the face is assumed to be gone for good. Remove the graphic annotation from
         * the overlay.
         */
        @Override
        public void onDone() {
            overlay.remove(graphic);
        }
        
        public void updateFace(int id, Face face)
        {
        	graphic.setFaceId(id);
        }
        
        public void addFace(Detector.Detections detections, Face face) {
            // Adding on every update is harmless because the overlay stores graphics in a set.
            overlay.add(graphic);
            graphic.setFace(face);
        }
    }
	
	
	private void  createCamera()
	{
		// The default 30 becomes 0.3, the smallest face the detector looks for, as a proportion of
		// the image width.
		float trackingThreshold = minFacePercent / (float) 100.0; 
		
		Context context = getApplicationContext();
        FaceDetector detector = new FaceDetector.Builder(context)
        	.setClassificationType(1)
        	.setMode(1)
        	.setMinFaceSize(trackingThreshold)
        	.build();
        
        // one FaceProcessor per detected face
        detector.setProcessor(new MultiProcessor.Builder( new ProcessorFactory() ).build());

        detector.isOperational();

        // Asks for a 640x480 preview at 30 frames per second, and the camera hands its frames to
        // the detector.
        camera = new CameraSource.Builder(context, detector)
        		.setRequestedPreviewSize(640, 480)
        		.setFacing(1)
        		.setRequestedFps(30.0f)
        		.build();
	}
	

}
