/*
 * Tests capture features end to end under Robolectric with native graphics: the camera, gallery,
 * file and video pickers, the photo annotation screen, the selfie screen, and barcode and text
 * scanning into a field. Each test signs in with camera permission granted and calls an App
 * function by script. It then plays the other app's side: it takes the next activity started for a
 * result, writes the file that app would write, answers with receiveResult and calls quiet. After
 * App.sync, the server folder holds tables/c1/system.files.json with the file rows and
 * files/c1/<id> with their contents, which serverFile and content read back. Picked is a content
 * provider that keeps name, type and bytes per id in a static map.
 */
package jobs;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;

import annotate.AnnotateImageView;
import com.rennevan.FaceActivity;
import com.rennevan.OcrActivity;
import com.rennevan.ScanActivity;
import start.AppHarness;
import ui.widget.FabButton;
import ui.widget.UiUtils;

// Jobs 24-28: pickers (camera, gallery, file, video) -> saveFile -> outbox -> server; photo
// annotation saved as a new version; the selfie screen; barcode and OCR input of a field.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureJobTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private AppHarness app;
	private File serverDir;
	/**
	 * Shadow of the main activity. launch clears its started-activities list, so each test's
	 * getNextStartedActivity sees only what that test caused.
	 */
	private ShadowActivity shadow;

	@Before
	public void launch() throws Exception {
		serverDir = tmp.newFolder("server");
		app = new AppHarness(new File("start/data"), serverDir);
		// Granted up front, so the camera path of takePicture goes on to start the camera
		// activity.
		Shadows.shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		app.signIn("demo@example.com", "demo123");
		shadow = Shadows.shadowOf(app.activity);
		shadow.clearNextStartedActivities();
	}

	@After
	public void stop() {
		app.stop();
	}

	// ---------------------------------------------------------------- job 24

	@Test
	public void cameraGalleryAndFilePicksReachTheServerWithTheirContent() throws Exception {
		// camera, chosen in the picker's chooser
		app.act("js App.takePicture('t1', 'item')");
		// With no source given, takePicture offers a chooser; tapping Camera starts the camera
		// request that takePhoto answers.
		app.act("tap Camera");
		takePhoto();

		Robolectric.setupContentProvider(Picked.class, "test.picked");
		Picked.put("1", "beach.jpg", "image/jpeg", jpeg(Color.BLUE));
		app.act("js App.takePicture('t1', 'item', 'gallery')");
		// The gallery pick is answered under request code 103 and the file pick under 104, each
		// with the picked uri as data.
		answer(103, new Intent().setData(Uri.parse("content://test.picked/1")));
		Picked.put("2", "notes.txt", "text/plain", "pump notes".getBytes());
		app.act("js App.takePicture('t2', 'item', 'file')");
		answer(104, new Intent().setData(Uri.parse("content://test.picked/2")));

		app.act("js App.sync()");
		// Rows are matched by name prefix: camera photos have names starting with Photo and a
		// space, while picked files keep their display names.
		JSONObject photo = serverFile("Photo ");
		JSONObject beach = serverFile("beach.jpg");
		JSONObject notes = serverFile("notes.txt");
		assertEquals("t1", photo.getString("linkedrecid"));
		assertEquals("item", photo.getString("linkedtable"));
		assertEquals("image/jpeg", beach.getString("mime"));
		// Pixel (5,5) of the decoded 40 x 30 blue JPEG must still be strongly blue after
		// compression. This shows the bytes reached the server, not just the row.
		int pixel = decode(content(beach)).getPixel(5, 5);
		assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
		assertEquals("t2", notes.getString("linkedrecid"));
		assertEquals("pump notes", new String(content(notes)));
	}

	@Test
	public void cancelledCameraAndTooBigFileSaveNothing() throws Exception {
		app.act("js App.takePicture('t1', 'item', 'camera')");
		ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
		// A cancelled camera result with null data must save nothing.
		shadow.receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		app.quiet();

		Robolectric.setupContentProvider(Picked.class, "test.picked");
		// 512001 zero bytes. The provider reports this length in its size column, and the pick is
		// refused with the File Too big message.
		Picked.put("3", "big.bin", "application/octet-stream", new byte[512001]);
		app.act("js App.takePicture('t1', 'item', 'file')");
		answer(104, new Intent().setData(Uri.parse("content://test.picked/3")));
		assertTrue(app.screen(), app.screen().contains("File Too big"));

		app.act("js App.sync()");
		// With no file rows at all, the server's files table is never created.
		assertFalse(new File(serverDir, "tables/c1/system.files.json").exists());
	}

	@Test
	public void galleryMultipleSelectionSavesEachPicture() throws Exception {
		Robolectric.setupContentProvider(Picked.class, "test.picked");
		Picked.put("4", "north.jpg", "image/jpeg", jpeg(Color.GREEN));
		Picked.put("5", "south.jpg", "image/jpeg", jpeg(Color.YELLOW));
		Picked.put("6", "readme.txt", "text/plain", "not a picture".getBytes());
		// Multiple picks come back as ClipData with no data uri. The text file among them is not
		// saved, as the final assertion checks.
		android.content.ClipData picks = android.content.ClipData.newRawUri("picks", Uri.parse("content://test.picked/4"));
		picks.addItem(new android.content.ClipData.Item(Uri.parse("content://test.picked/5")));
		picks.addItem(new android.content.ClipData.Item(Uri.parse("content://test.picked/6")));
		Intent data = new Intent();
		data.setClipData(picks);
		app.act("js App.takePicture('t1', 'item', 'gallery')");
		answer(103, data);
		app.act("js App.sync()");
		assertEquals("t1", serverFile("north.jpg").getString("linkedrecid"));
		assertEquals("t1", serverFile("south.jpg").getString("linkedrecid"));
		assertFalse(new String(Files.readAllBytes(new File(serverDir, "tables/c1/system.files.json").toPath())).contains("readme"));
	}

	@Test
	public void videoIsRecordedThenOfferedToShare() throws Exception {
		// Only the capture action and the share chooser that follows are checked, not the second
		// argument.
		app.act("js App.shareVideo('Site walk', 20)");
		ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
		shadow.receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
		app.quiet();
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent sits inside the chooser as EXTRA_INTENT. Its stream must be the same
		// uri the capture was given as EXTRA_OUTPUT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Site walk", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	// ---------------------------------------------------------------- job 25

	@Test
	public void annotatedPhotoIsSavedAsTheFilesNextVersion() throws Exception {
		app.act("js App.takePicture('t1', 'item', 'camera')");
		takePhoto();
		app.act("js App.sync()");
		JSONObject photo = serverFile("Photo ");
		// The bytes of the first upload are kept to compare dimensions after the rotation.
		byte[] before = content(photo);

		app.act("js App.editPicture('" + photo.getString("id") + "')");
		// find searches only the views that are shown. drawScreen draws the window onto a bitmap,
		// so the view's drawing code has run before any touch.
		AnnotateImageView image = find(app.activity.getWindow().getDecorView(), AnnotateImageView.class).get(0);
		drawScreen();
		// The tool buttons are placed by the radius r and the padding pad: the rectangle tool is
		// hit at (pad + 4r, pad + r) from the top left, and the button at (pad + r) from the
		// bottom left.
		int r = UiUtils.dpToPx(30), pad = UiUtils.dpToPx(10);
		touch(image, MotionEvent.ACTION_DOWN, pad + 4 * r, pad + r); // the rectangle tool
		touch(image, MotionEvent.ACTION_UP, pad + 4 * r, pad + r);
		// A drag from a quarter to three quarters of the view draws a rectangle, which stays
		// selected.
		touch(image, MotionEvent.ACTION_DOWN, image.getWidth() / 4, image.getHeight() / 3);
		touch(image, MotionEvent.ACTION_MOVE, image.getWidth() * 3 / 4, image.getHeight() * 2 / 3);
		touch(image, MotionEvent.ACTION_UP, image.getWidth() * 3 / 4, image.getHeight() * 2 / 3);
		touch(image, MotionEvent.ACTION_DOWN, pad + r, image.getHeight() - pad - r); // rotate: the shape is selected, so delete
		touch(image, MotionEvent.ACTION_UP, pad + r, image.getHeight() - pad - r);
		// Deleting the only shape leaves nothing changed, so hasChanges is false before the
		// rotation.
		assertFalse(image.hasChanges());
		touch(image, MotionEvent.ACTION_DOWN, pad + r, image.getHeight() - pad - r); // now rotate
		touch(image, MotionEvent.ACTION_UP, pad + r, image.getHeight() - pad - r);
		assertTrue(image.hasChanges());
		// The first visible FabButton saves; afterwards no annotation view is shown.
		find(app.activity.getWindow().getDecorView(), FabButton.class).get(0).performClick();
		app.quiet();
		assertTrue(find(app.activity.getWindow().getDecorView(), AnnotateImageView.class).isEmpty());

		app.act("js App.sync()");
		photo = serverFile("Photo ");
		assertEquals(1, photo.getInt("version"));
		Bitmap rotated = decode(content(photo));
		// A quarter turn swaps the sides, so the original 30-pixel height becomes the width of
		// version 1.
		assertEquals(decode(before).getHeight(), rotated.getWidth());
	}

	@Test
	public void zoomedPhotoPansNoFurtherThanItsEdge() throws Exception {
		app.act("js App.takePicture('t1', 'item', 'camera')");
		takePhoto(); // 40 x 30, so bands above and below it in the portrait view
		app.act("js App.sync()");
		app.act("js App.editPicture('" + serverFile("Photo ").getString("id") + "')");
		AnnotateImageView image = find(app.activity.getWindow().getDecorView(), AnnotateImageView.class).get(0);
		drawScreen();
		// Two fingers start 200 px apart around the centre, and 80 moves to 300 px apart zoom in.
		// Then 30 moves raise both fingers by a further 100 px each time, up to 2900 px, far past
		// the photo's edge.
		int x = image.getWidth() / 2, y = image.getHeight() / 2;
		touch(image, MotionEvent.ACTION_DOWN, x, y - 100);
		// The second pointer goes down with its index, 1, packed into the action bits.
		fingers(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y - 100, y + 100);
		for (int i = 0; i < 80; i++) fingers(image, MotionEvent.ACTION_MOVE, x, y - 150, y + 150); // spread: zoom in
		for (int d = 0; d < 3000; d += 100) fingers(image, MotionEvent.ACTION_MOVE, x, y - 100 - d, y + 100 - d); // drag up
		float[] m = new float[9];
		image.getImageMatrix().getValues(m);
		Bitmap photoShown = ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
		// The photo's bottom on screen is translate y plus scale y times the bitmap height. It
		// must not rise above the view's bottom, allowing 1 px for rounding.
		float bottom = m[android.graphics.Matrix.MTRANS_Y] + m[android.graphics.Matrix.MSCALE_Y] * photoShown.getHeight();
		assertTrue(bottom + " " + image.getHeight(), bottom >= image.getHeight() - 1);
	}

	// ---------------------------------------------------------------- job 26

	@Test
	public void selfieWithOneLargeFaceIsSavedOthersAreRefused() throws Exception {
		File picture = tmp.newFile("selfie.jpg"); // 40 x 30: a 40% face is 16 wide or more
		Files.write(picture.toPath(), jpeg(Color.RED));
		// The camera.picture system property points the selfie camera at this file.
		System.setProperty("camera.picture", picture.getPath());
		app.host = true;
		String[] seen = {"0 0 20 20\n20 0 20 20", "0 0 10 10", "5 5 20 20"}; // two faces, a small one, a large one
		for (int i = 0; i < seen.length; i++) {
			// selfie.txt beside the picture lists the faces to report, one line per face.
			Files.write(new File(tmp.getRoot(), "selfie.txt").toPath(), seen[i].getBytes());
			app.act("js App.takeSelfie(40, 'App.alert(this.id)')", "back", "tap camera_w"); // back: Play services' dialog
			// The first two cases leave the face screen open because they are refused, and the
			// third leaves it. The assertion message is the case text.
			assertEquals(seen[i], i < 2, app.activity instanceof FaceActivity);
			// back leaves the refusing screen before the next case.
			if (i < 2) app.act("back");
		}
		app.act("js App.sync()");
		// The alert shows this.id, so the screen must contain the saved selfie's server id.
		assertTrue(app.screen(), app.screen().contains(serverFile("Selfie ").getString("id")));
	}

	// ---------------------------------------------------------------- jobs 27, 28

	@Test
	public void barcodeFieldTakesTheScannedAztecText() throws Exception {
		app.act("js App.prompt('Code', '', 'App.alert(this.value)', 'barcode')");
		app.act("tap Scan barcode");
		// Tapping Scan barcode starts ScanActivity. It is built from that intent and created,
		// which starts its own camera request.
		Activity scan = Robolectric.buildActivity(ScanActivity.class, shadow.getNextStartedActivity()).create().get();
		ShadowActivity.IntentForResult capture = Shadows.shadowOf(scan).getNextStartedActivityForResult();
		// The Aztec symbol is drawn at 4 pixels per module with a 30-pixel white margin, so a W x
		// H symbol becomes a (4W + 60) x (4H + 60) picture.
		BitMatrix symbol = new AztecWriter().encode("Pump 7 / valve B", BarcodeFormat.AZTEC, 0, 0);
		Bitmap picture = Bitmap.createBitmap(symbol.getWidth() * 4 + 60, symbol.getHeight() * 4 + 60, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.WHITE);
		for (int y = 0; y < symbol.getHeight() * 4; y++)
			for (int x = 0; x < symbol.getWidth() * 4; x++)
				if (symbol.get(x / 4, y / 4)) picture.setPixel(x + 30, y + 30, Color.BLACK);
		// Saved in PNG format under the name scan.jpg, in the scan activity's pictures folder,
		// before its camera request is answered.
		try (FileOutputStream os = new FileOutputStream(new File(scan.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "scan.jpg"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		Shadows.shadowOf(scan).receiveResult(capture.intent, Activity.RESULT_OK, null);
		app.quiet();
		// After decoding, the scan activity finishes and the field's script alerts the decoded
		// text.
		assertTrue(scan.isFinishing());
		assertTrue(app.screen(), app.screen().contains("Pump 7 / valve B"));
	}

	@Test
	public void ocrFieldTakesTheRecognisedText() throws Exception {
		app.act("js App.prompt('Meter', '', 'App.alert(this.value)', 'barcode')");
		app.act("tap Scan text");
		// Same flow for text: OcrActivity is built from its started intent, and a white picture
		// and ocr.txt are written to its pictures folder before its camera answers.
		Activity ocr = Robolectric.buildActivity(OcrActivity.class, shadow.getNextStartedActivity()).create().get();
		ShadowActivity.IntentForResult capture = Shadows.shadowOf(ocr).getNextStartedActivityForResult();
		File dir = ocr.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		Files.write(new File(dir, "ocr.jpg").toPath(), jpeg(Color.WHITE));
		Files.write(new File(dir, "ocr.txt").toPath(), "1234.5 kWh".getBytes()); // what the stand-in recogniser reads
		Shadows.shadowOf(ocr).receiveResult(capture.intent, Activity.RESULT_OK, null);
		app.quiet();
		assertTrue(app.screen(), app.screen().contains("1234.5 kWh"));
	}

	// ---------------------------------------------------------------- helpers

	/** The camera app writes the picture CameraPicker asked for and answers OK */
	private void takePhoto() throws Exception {
		// The camera request must use code 101. The photo goes to camera.jpg in the activity's
		// pictures folder before the OK result, whose intent carries no data.
		ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
		assertEquals(101, camera.requestCode);
		Files.write(new File(app.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera.jpg").toPath(), jpeg(Color.RED));
		shadow.receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		app.quiet();
	}

	/**
	 * Checks the request code of the next activity started for a result, answers it with OK and
	 * the data, then lets the save finish.
	 */
	private void answer(int requestCode, Intent data) throws Exception {
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		shadow.receiveResult(started.intent, Activity.RESULT_OK, data);
		app.quiet();
	}

	/**
	 * A 40 x 30 bitmap of one colour, compressed as JPEG at quality 95. The selfie and zoom tests
	 * reason from this 40 x 30 size.
	 */
	private static byte[] jpeg(int color) {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
		return os.toByteArray();
	}

	private static Bitmap decode(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** The server's system.files row whose name starts so */
	private JSONObject serverFile(String name) throws Exception {
		// Rows are keyed by id under rows. A row whose name starts with the prefix is returned,
		// and the AssertionError lists all rows when none does.
		JSONObject rows = new JSONObject(new String(Files.readAllBytes(new File(serverDir, "tables/c1/system.files.json").toPath()))).getJSONObject("rows");
		for (Iterator<String> it = rows.keys(); it.hasNext(); ) {
			JSONObject row = rows.getJSONObject(it.next());
			if (row.optString("name").startsWith(name)) return row;
		}
		throw new AssertionError("no file " + name + " in " + rows);
	}

	private byte[] content(JSONObject file) throws Exception {
		// Uploaded contents are stored under files/c1, named by the row id.
		return Files.readAllBytes(new File(serverDir, "files/c1/" + file.getString("id")).toPath());
	}

	private void drawScreen() {
		View decor = app.activity.getWindow().getDecorView();
		// Math.max(1, …) keeps the bitmap at least 1 x 1, since createBitmap throws on a zero size
		// before layout.
		decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
	}

	private void touch(View view, int action, int x, int y) throws Exception {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with metaState 0. The event is recycled after
		// dispatch, and the screen is redrawn so drawing runs after each touch.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		drawScreen();
	}

	/** Two fingers on a vertical line at x */
	private void fingers(View view, int action, int x, int y0, int y1) {
		// Pointer 0 keeps id 0 and pointer 1 gets id 1; both share the same x.
		MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		p[1].id = 1;
		c[0].x = c[1].x = x;
		c[0].y = y0;
		c[1].y = y1;
		long now = SystemClock.uptimeMillis();
		// Pointer count 2, x and y precision 1, and all of metaState, buttonState, device, edge
		// flags, source and flags set to 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Depth-first search collecting shown views of the type. isShown is false when any ancestor is
	 * hidden, which lets the annotation test see the view gone after saving.
	 */
	private static <T> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(view) && view.isShown()) found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(find(((ViewGroup) view).getChildAt(i), type));
		return found;
	}

	/** Stands in for the gallery's and the documents app's content: name, type and bytes by the uri's last part */
	public static class Picked extends ContentProvider {
		/**
		 * Shared by every provider instance and every test in one JVM; nothing removes entries.
		 */
		static final java.util.Map<String, Object[]> items = new java.util.HashMap<>();
		static void put(String id, String name, String mime, byte[] data) { items.put(id, new Object[] {name, mime, data}); }
		public boolean onCreate() { return true; }
		/**
		 * Each projection column gets the display name, the mime_type, or otherwise the byte
		 * length, so a size column reads the content length: 512001 for big.bin.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			Object[] item = items.get(uri.getLastPathSegment());
			Object[] row = new Object[projection.length];
			for (int i = 0; i < row.length; i++)
				row[i] = OpenableColumns.DISPLAY_NAME.equals(projection[i]) ? item[0] : "mime_type".equals(projection[i]) ? item[1] : (Object) ((byte[]) item[2]).length;
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(row);
			return cursor;
		}
		public String getType(Uri uri) { return (String) items.get(uri.getLastPathSegment())[1]; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		/**
		 * Copies the bytes to a new temp file and opens it read-only. An IOException is rethrown
		 * as FileNotFoundException, the only checked exception openFile declares.
		 */
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			try {
				File file = File.createTempFile("picked", null);
				Files.write(file.toPath(), (byte[]) items.get(uri.getLastPathSegment())[2]);
				return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			} catch (java.io.IOException e) {
				throw new java.io.FileNotFoundException(e.getMessage());
			}
		}
	}
}
