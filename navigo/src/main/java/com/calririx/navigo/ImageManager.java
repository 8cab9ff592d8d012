/*
 * Saves pictures from HTTP URLs into a fixed folder, all through save, which streams the response
 * body into dir plus the file name. DownloadFromUrl builds the URL from a full address or a path;
 * DownloadImage names the file after the URL.
 */
package com.calririx.navigo;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads pictures into a folder. Each call blocks, so callers run it on a worker thread;
 * failures are logged and leave no file.
 */
public class ImageManager {

	/**
	 * Joined to file names by plain concatenation, so it must end with a path separator.
	 */
	private final String dir;

	public ImageManager(String dir) {
		this.dir = dir;
	}

	/**
	 * Saves the picture as dir + fileName. A full URL is fetched as it is; a host-less path
	 * such as ".../getImage.aspx?width=100&file=" gets fileName appended and goes to the guide's
	 * image server.
	 */
	public void DownloadFromUrl(String urlOrPath, String fileName) {
		try {
			// Testing only the "http" prefix covers https as well.
			URL url = urlOrPath.startsWith("http") ? new URL(urlOrPath)
					: new URL("http", "www.tourist-guide.example", 8181, urlOrPath + fileName);
			save(url, fileName);
		} catch (IOException e) {
			Log.e("ImageManager", "download failed: " + urlOrPath + fileName + ": " + e.getMessage());
		}
	}

	/** Saves the picture at url under the last segment of its path. */
	public void DownloadImage(String url) {
		try {
			// The name is the text after the last slash: for .../pics/201_1.jpg it is 201_1.jpg.
			save(new URL(url), url.substring(url.lastIndexOf('/') + 1));
		} catch (IOException e) {
			Log.e("ImageManager", "download failed: " + url + ": " + e.getMessage());
		}
	}

	private void save(URL url, String fileName) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Resources open in order, so if getInputStream throws, as HttpURLConnection does on an
		// error status, the output file is never created.
		try (InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(dir + fileName)) {
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
		} finally {
			// disconnect runs whether the copy succeeded or threw.
			conn.disconnect();
		}
	}
}
