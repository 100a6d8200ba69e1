/*
 * Each instance holds one HttpURLConnection and its status code. open is the single place that
 * builds a request, and every request method goes through it, closing any earlier connection
 * first. After sendRequest the caller reads the status with getResponseCode and the body with
 * readString, which closes the connection, or with openStream. A failed connect never throws; it
 * becomes code 5.
 */
package rennevan.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import app.account.ServerUrls;
import app.form.FormListener;
import app.form.MessageType;
import app.storage.FileCache;

import com.rennevan.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * All server traffic: one request at a time per instance. sendRequest posts JSON (or GETs when the
 * body is null) with the token in the Authorization header; the response is then read with
 * readString or openStream. download saves a response into the FileCache under its URL.
 */
public class HttpDownloader {

	/** Connection failure (no answer); callers treat it as a silent failure */
	public static final int NO_CONNECTION = 5;

	/** Branded app name, sent in the User-Agent */
	public static String appName = "Rennevan";

	/** Receives download progress */
	public FormListener listener;

	/** Read timeout in ms */
	public int readTimeout = 30000;

	/**
	 * Connect limit for sendRequest and download; fetch passes its own limit instead.
	 */
	private static final int CONNECT_TIMEOUT = 15000;

	/**
	 * Set by open and cleared by close. openStream and readString return null once it is null.
	 */
	private HttpURLConnection connection;
	private int responseCode;

	public static boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) return false;
		// getActiveNetworkInfo gives null when no network is active, which also counts as offline.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String buildUserAgent() {
		// Built again on every request, so a changed appName shows up in the next request.
		return appName + "/" + ServerUrls.getVersionName() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	/** Appends name=value (URL encoded, null as empty) with '?' or '&' */
	public static String appendParam(String url, String name, String value) {
		try {
			String encoded = value == null ? "" : URLEncoder.encode(value, "UTF-8");
			return url + (url.indexOf('?') < 0 ? "?" : "&") + name + "=" + encoded;
		} catch (IOException e) {
			return url;
		}
	}

	/** True if the network is up and the saved server answers */
	public static boolean checkServer() {
		// The network check runs first, so no request is made while offline. The logon URL must
		// answer 200 within 5 seconds for both connect and read.
		return isNetworkAvailable() && fetch(ServerUrls.getDefaultLogonUrl(), 5000) != null;
	}

	/** GETs the URL and returns the trimmed body, or null if it fails or doesn't answer 200 */
	public static String fetch(String url, int timeoutMs) {
		HttpDownloader http = new HttpDownloader();
		// Set before open so the same value also becomes the read timeout.
		http.readTimeout = timeoutMs;
		// A non-200 answer is closed without reading. Code 5 also lands here, with its connection
		// already gone.
		if (http.open(url, null, null, null, timeoutMs) != HttpURLConnection.HTTP_OK) {
			http.close();
			return null;
		}
		// readString closes the connection once it has read.
		String body = http.readString();
		return body == null ? null : body.trim();
	}

	/**
	 * Sends the JSON body by POST, or a GET when it is null, with the token if given.
	 * @return the HTTP status code, or 5 if the server can't be reached
	 */
	public int sendRequest(String url, String token, String jsonBody) {
		// The JSON content type is sent only when there is a body.
		return open(url, token, jsonBody, "application/json; charset=utf-8", CONNECT_TIMEOUT);
	}

	public int getResponseCode() {
		return responseCode;
	}

	/** The response body (the error body for a failure code) as text; null if there is none */
	public String readString() {
		InputStream in = openStream();
		if (in == null) return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			// The bytes are always decoded as UTF-8, whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			// Closing in finally releases the connection even after a read error. Any later read
			// then gets null.
			close();
		}
	}

	/** The response body (the error body for a failure code); null if there is none */
	public InputStream openStream() {
		if (connection == null) return null;
		try {
			// Codes of 400 and above read the error stream, which may be null.
			return responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
		} catch (IOException e) {
			// getInputStream can throw even below 400, so the error stream is the fallback.
			return connection.getErrorStream();
		}
	}

	/**
	 * GETs the URL (POSTs postBody if given) and saves the answer in the FileCache under the URL,
	 * named by the Content-Disposition file name or the URL's last path part. If dir is given a
	 * copy is written there too.
	 * @return the cached file, or null if the download failed
	 */
	public File download(String url, String dir, String postBody, String progressText) {
		// A postBody makes this a POST with an HTML content type. No token is ever sent here.
		int code = open(url, null, postBody, "text/html; charset=utf-8", CONNECT_TIMEOUT);
		File file = null;
		if (code == HttpURLConnection.HTTP_OK) {
			try {
				// fileName reads a response header, so it must run here while the connection is
				// still open.
				InputStream in = connection.getInputStream();
				// getContentLength is -1 when the server sends no length. FileCache gets it as
				// given, along with the listener and text used for progress.
				file = FileCache.saveStream(url, fileName(url), in, connection.getContentLength(), listener, progressText);
				if (file != null && dir != null) {
					// mkdirs creates any missing parent directories. The copy keeps the cached
					// file's name.
					new File(dir).mkdirs();
					InputStream copyIn = new FileInputStream(file);
					OutputStream copyOut = new FileOutputStream(new File(dir, file.getName()));
					copy(copyIn, copyOut);
					copyIn.close();
					copyOut.close();
				}
			} catch (IOException e) {
				// a failed save gives no file; a failed copy keeps the cached one
			}
		}
		// Runs on every path, so the connection never outlives the call.
		close();
		// The listener gets a null PROGRESS message on every path, success or failure.
		if (listener != null) listener.showMessage(null, MessageType.PROGRESS);
		return file;
	}

	private int open(String url, String token, String body, String contentType, int connectTimeout) {
		// Any earlier connection is dropped first, so one instance carries one request at a time.
		close();
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setUseCaches(false);
			connection.setRequestProperty("User-Agent", buildUserAgent());
			// A null token sends no Authorization header.
			if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
			if (body != null) {
				// The length is counted in UTF-8 bytes, not chars: "é" is one char but two bytes,
				// and fixed-length mode needs the byte count.
				byte[] bytes = body.getBytes("UTF-8");
				// Without a body the default method, GET, is kept.
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				connection.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
			}
			// getResponseCode blocks until the status line arrives, within the read timeout.
			responseCode = connection.getResponseCode();
		} catch (IOException e) {
			close();
			// Any IOException, from a malformed URL to a timeout, becomes code 5 and leaves no
			// connection.
			responseCode = NO_CONNECTION;
		}
		return responseCode;
	}

	private String fileName(String url) {
		String disposition = connection.getHeaderField("Content-Disposition");
		if (disposition != null) {
			int i = disposition.indexOf("filename=");
			// attachment; filename="a.pdf"; size=3 gives a.pdf: the text after "filename=", up to
			// the next ";", with quotes removed.
			if (i >= 0) return disposition.substring(i + 9).split(";")[0].replace("\"", "").trim();
		}
		String path = url;
		int q = path.indexOf('?');
		if (q >= 0) path = path.substring(0, q);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private void close() {
		// Setting the field to null makes repeated close calls harmless and makes the read methods
		// return null.
		if (connection != null) connection.disconnect();
		connection = null;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until read returns -1. Neither stream is closed here, so callers
		// must close them.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
	}
}
