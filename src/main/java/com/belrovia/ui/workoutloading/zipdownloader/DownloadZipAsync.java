/*
 * Downloads a list of URLs one after another on a background thread: url[0] is written to
 * downloadLocation and every later URL to audiodownloadLocation. Progress builds up across all
 * files and is published as a string, which onProgressUpdate hands to PostDownload.progressUpdate
 * on the UI thread. The resulting File objects are kept in fields rather than returned, and
 * onPostExecute passes them to PostDownload.downloadDone once the loop finishes or fails.
 */
package com.belrovia.ui.workoutloading.zipdownloader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Async task that downloads the given URLs: the first one to the download location,
 * the following ones to the audio download location.
 */
public class DownloadZipAsync extends AsyncTask<String, String, String> {
	private static final String TAG = "DownloadZipAsync";
	private Context context;
	private PostDownload callback;

	private File file,audiofile;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private String downloadLocation;
	private String audiodownloadLocation;
	private FileDescriptor fd;
	/**
	 * Running progress total shared by all files. Each fully downloaded file adds about 40, so two
	 * files end near 80.
	 */
	double incrementValue = 0;

	public DownloadZipAsync(String downloadLocation, String audiodownloadLocation, Context context, PostDownload callback) {
		this.context = context;
		this.callback = callback;
		this.downloadLocation = downloadLocation;
		this.audiodownloadLocation = audiodownloadLocation;
	}

	public interface PostDownload {
		void downloadDone(File file, File audiofile);

		void progressUpdate(String progress);
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... url) {
		try {
			for (int i = 0; i < url.length; i++) {
				Log.d(TAG, "file url = " + url[i]);

				URL url1 = new URL(url[i]);
				URLConnection conn = url1.openConnection();
				conn.connect();
				// Content length reported in the response header. The progress formula divides by
				// it, so it assumes the server sends a positive size.
				int lengthOfFile = conn.getContentLength();
				Log.d(TAG, "Length of the file: " + lengthOfFile);
				InputStream input;
				FileOutputStream fileOutput;

				if (i == 0) {
					input = new BufferedInputStream(url1.openStream());
					file = new File(downloadLocation);
					fileOutput = new FileOutputStream(file);
					Log.d(TAG, "file saved at "
							+ file.getAbsolutePath());

					fd = fileOutput.getFD();
					byte[] buffer = new byte[1024];
					int bufferLength = 0;
					while ((bufferLength = input.read(buffer)) != -1) {
						// Each read adds its share of 40 points for this file. With lengthOfFile
						// 4096 and full 1024-byte reads, each read adds 10 and the whole file adds
						// 40.
						incrementValue = incrementValue + ((bufferLength * 40) / (double) lengthOfFile);
						publishProgress("" + (int) incrementValue);

						fileOutput.write(buffer, 0, bufferLength);
					}
					fileOutput.flush();
					fileOutput.close();
					input.close();
				}
				else {
					InputStream audioinput;
					FileOutputStream audiofileOutput;
					audioinput = new BufferedInputStream(url1.openStream());
					// Every URL after the first targets this same path, and FileOutputStream
					// truncates the file, so with three URLs only the content of url[2] remains.
					audiofile = new File(audiodownloadLocation);
					audiofileOutput = new FileOutputStream(audiofile);
					Log.d(TAG, "file saved at "
							+ audiofile.getAbsolutePath());

					fd = audiofileOutput.getFD();
					byte[] buffer = new byte[1024];
					int bufferLength = 0;
					while ((bufferLength = audioinput.read(buffer)) != -1) {
						incrementValue = incrementValue + ((bufferLength * 40) / (double) lengthOfFile);
						publishProgress("" + (int) incrementValue);
						audiofileOutput.write(buffer, 0, bufferLength);
					}
					audiofileOutput.flush();
					audiofileOutput.close();
					audioinput.close();
				}


			}
		} catch (Exception e) {
			// An error stops the remaining URLs; onPostExecute then reports no files, so the
			// download counts as failed.
			e.printStackTrace();
			file = null;
			audiofile = null;
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		// Runs on the UI thread with the latest value passed to publishProgress.
		callback.progressUpdate(progress[0]);
	}

	@Override
	protected void onPostExecute(final String args) {
		if(!isCancelled()) {
			if (callback != null) {
				// file or audiofile is null if its download step was never reached or any download
				// failed.
				callback.downloadDone(file,audiofile);
			}
		}
	}
}
