/*
 * Unzips in one forward pass over a ZipInputStream, copying every file entry through an 8 KB
 * buffer and counting the files written.
 */
package com.belrovia.ui.workoutloading.zipdownloader;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips an archive's files flat into the destination folder; false if the archive is missing, unreadable or holds no file.
 */
public class Decompress {
	private static final String TAG = "Decompress";
	private final File zipFile;
	private final String location;

	public Decompress(Context context, File zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
	}

	public boolean unzip() {
		File destination = new File(location);
		// The mkdirs result is ignored; if the folder cannot be made, the first file write throws
		// and unzip returns false.
		destination.mkdirs();
		int filesWritten = 0;
		try (ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zipInput.getNextEntry()) != null) {
				if (entry.isDirectory())
					continue;
				// Only the last name segment is kept, so a/b/c.png becomes c.png, and entries
				// sharing a file name overwrite each other, with the later one winning.
				try (FileOutputStream output = new FileOutputStream(new File(destination, new File(entry.getName()).getName()))) {
					int count;
					while ((count = zipInput.read(buffer)) != -1)
						output.write(buffer, 0, count);
				}
				filesWritten++;
			}
		} catch (Exception e) {
			Log.e(TAG, "Error unzipping " + zipFile, e);
			// Files written before a failure stay on disk even though false is returned.
			return false;
		}
		return filesWritten > 0;
	}
}
