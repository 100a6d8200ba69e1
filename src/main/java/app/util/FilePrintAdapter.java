/*
 * Passes an existing file to the Android print framework without changing it. The framework calls
 * onLayout first, which reports a document named after the file and gives no page count. It then
 * calls onWrite, which streams the whole file into the destination descriptor. The path is fixed
 * at construction and is read only inside these two callbacks.
 */
package app.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Prints a ready document file (a PDF) as it is. */
public class FilePrintAdapter extends PrintDocumentAdapter {

	private final Activity activity;
	private final String path;

	public FilePrintAdapter(Activity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
			CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
		if (cancellationSignal.isCanceled()) {
			callback.onLayoutCancelled();
			return;
		}
		PrintDocumentInfo info = new PrintDocumentInfo.Builder(new File(path).getName())
				.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
				.build();
		// Passing true tells the framework that the layout changed, so it always asks onWrite for
		// fresh content.
		callback.onLayoutFinished(info, true);
	}

	@Override
	public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
			CancellationSignal cancellationSignal, WriteResultCallback callback) {
		try (InputStream in = new FileInputStream(path);
			 OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
			byte[] buffer = new byte[16384];
			int read;
			// read returns -1 at the end of the file. Cancellation is checked once per 16 KB
			// chunk, so a cancel stops the copy within one chunk.
			while ((read = in.read(buffer)) > 0) {
				if (cancellationSignal.isCanceled()) {
					callback.onWriteCancelled();
					return;
				}
				out.write(buffer, 0, read);
			}
			// The requested pages are ignored: the file is always copied whole, so all pages are
			// reported as written.
			callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
		} catch (IOException e) {
			callback.onWriteFailed(e.getMessage());
		}
	}
}
