/*
 * Downloads a URL into a named file under UpdateHandler.ZIP_FILE on a background thread, then
 * reports complete or failure to a listener. startDownload sets the running flag and starts the
 * thread. cancel clears the flag, and the copy loop checks it after each read of up to 4 KB. The
 * flag is volatile, so the worker sees a change made from another thread.
 */
package com.ralterel.sdk.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class HttpDownload {
	private String urlStr;
	private String path;
	private String fileName;
	private volatile boolean tag = false;
	private Thread mThread;
	private IDownloadListener listener;

	protected HttpDownload(String url, String fileName) {
		this.urlStr = url;
		this.path = UpdateHandler.ZIP_FILE;
		this.fileName = fileName;
	}

	protected void startDownload(IDownloadListener listener) {
		this.listener = listener;
		tag = true;
		mThread = new Thread(mRunnable);
		mThread.start();
	}

	protected void cancel() {
		tag = false;
		// Dropping the reference does not stop the thread. The worker finishes its current read,
		// which may block, and only then sees the cleared flag.
		mThread = null;
	}

	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			OutputStream output = null;
			HttpURLConnection conn = null;
			try {
				URL url = new URL(urlStr);
				conn = (HttpURLConnection) url
						.openConnection();
				InputStream input = conn.getInputStream();
				File pathFile = new File(path);
				// Missing parent folders are created here. The mkdirs result is not checked, so a
				// failure shows up as an IOException when the file is opened.
				if (!pathFile.exists()) {
					pathFile.mkdirs();
				}
				File file = new File(path, fileName);
				// An existing file is left in place here, and FileOutputStream then truncates it,
				// so a repeat download overwrites the old content.
				file.createNewFile();
				output = new FileOutputStream(file);
				byte[] buffer = new byte[1024*4];
				int len;
				// stops early once cancel() clears the tag
				while ((len = input.read(buffer)) != -1 && tag) {
					output.write(buffer, 0, len);
				}
				output.flush();
				
				if(listener!=null){
					// a cancelled download is not complete
					if (tag) {
						listener.complete();
					} else {
						listener.failure();
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				if(listener!=null){
					listener.failure();
				}
			} catch (IOException e) {
				e.printStackTrace();
				if(listener!=null){
					listener.failure();
				}
			} finally {
				try {
					if (output != null)
						output.close();

				} catch (IOException e) {
					// A close failure can come after complete() was already called, so a listener
					// may receive both callbacks.
					e.printStackTrace();
					if(listener!=null){
						listener.failure();
					}
				}
				if (conn != null)
					conn.disconnect();
			}

		}
	};

	
	/**
	 * Both callbacks run on the download thread, not on the thread that called startDownload.
	 */
	interface IDownloadListener{
		void complete();
		
		void failure();
	}
}
