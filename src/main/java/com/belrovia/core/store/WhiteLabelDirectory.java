/*
 * Stores downloaded files under the app's private "root" directory and opens resource files from
 * one of three sources picked by flags in ApplicationSpecificConstants: a test asset manager, the
 * app's bundled assets with a per-density folder, or a plain file path. The stash methods move the
 * whole root to a second private directory, "stash_root", and back. Callers stash first, then
 * either drop the stash or restore it over the current root. The class is used through one shared
 * instance.
 */
package com.belrovia.core.store;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.ImageResolutionUtil;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * Wraps access to the application's file storage and bundled assets. A separate
 * asset manager can be supplied for unit testing.
 */
public class WhiteLabelDirectory {
	/**
	 * Shared instance, created lazily on the first getInstance call.
	 */
	public static WhiteLabelDirectory instance;
	
	/**
	 * Consulted only by getFile when the unit testing flag is set.
	 */
	public AssetManager unitTestAssetManager;
	
	public static WhiteLabelDirectory getInstance(){
		if (instance == null)
			instance = new WhiteLabelDirectory();
		return instance;
	}

	public void stashRootDirectory() {
		getRoot().renameTo(getStashedRoot());
	}
	
	public void deleteStashRootDirectory(){
		FileUtils.deleteQuietly(getStashedRoot());
	}
	
	/**
	 * Discards whatever the root holds now and moves the stashed copy back into its place.
	 */
	public void reinstantiateStashRootDirectory() {
		FileUtils.deleteQuietly(getRoot());
		// getDir recreates the root folder empty after the delete, so the stash is renamed onto
		// a fresh path.
		File root = getRoot();
		getStashedRoot().renameTo(root);
	}
	
	/**
	 * Copies the stream to filePath relative to the root, creating missing parent folders. Returns
	 * false after logging any exception. The given stream is always closed here, whether or not
	 * the copy succeeds.
	 */
	public boolean saveFile(final String filePath, final InputStream inputStream){
		final File root 	= getRoot();
		final File file 	= new File(root, filePath);

		file.getParentFile().mkdirs();

		Log.i("File path", file.getAbsolutePath());
		
		FileOutputStream out = null;
		try {
			file.createNewFile();
			
			out = new FileOutputStream(file);
			byte buf[]=new byte[1024];
			
			while(true){
				int len=inputStream.read(buf);
				// Stops at end of stream (-1) and also on a zero-length read.
				if(len<=0)
					break;
				out.write(buf,0,len);
			}
			
			out.close();
			inputStream.close();
		}
		catch (Exception e){
			Log.e(getClass().getName() + "#saveFile", "Error saving file: " + filePath, e);
			return false;
		}
		finally {
			// Closing quietly again is harmless after the explicit closes and covers the early
			// exit taken when an exception occurs.
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(inputStream);
		}
		
		return true;
	}

	/**
	 * Returns an open stream, or null after logging if the file cannot be opened.
	 */
	public InputStream getFile(String filePath){
		try {
			if (ApplicationSpecificConstants.unit_testing_flag){
				// Collapses a doubled ".png.png" suffix before the path is looked up in the test
				// assets.
				filePath = filePath.replace(".png.png", ".png");
				return getUnitTestAssetManager().open(filePath);
			}
			else if (ApplicationSpecificConstants.ARSHADS_VERSION){
				String applicationSpecificResourcePath = 
						"power20_root/applications/" + 
								ApplicationSpecificConstants.getAppName() +
									"/" + filePath;
				// Inserts the closest density folder before the file name: with app name X,
				// filePath "img/a.png" and density d, the path becomes
				// "power20_root/applications/X/img/d/a.png".
				int fileSeperatorIndex = applicationSpecificResourcePath.lastIndexOf("/");
				String closestDensity = ImageResolutionUtil.getInstance().getClosestDensity();
				String densitySpecificResourcePath = applicationSpecificResourcePath.substring(0, fileSeperatorIndex) + "/" + 
												closestDensity + 
													applicationSpecificResourcePath.substring(fileSeperatorIndex);

				try {
					return ContextUtil.getApplicationContext().getAssets().open(densitySpecificResourcePath);
				}
				catch (IOException e){
					// fall back to the resource without a density folder
					return ContextUtil.getApplicationContext().getAssets().open(applicationSpecificResourcePath);
				}
				
			}
			else {
				// Unlike saveFile, this branch opens the path as given, not relative to the root.
				File file = new File(filePath);

				return new FileInputStream(file);
			}
		}
		catch (Exception e){
			Log.e(getClass().getName() + "#getFile", "Error retrieving file.", e);
		}
		
		return null;
	}

	/**
	 * Context.getDir creates the folder if it does not exist, so the result is an existing
	 * directory.
	 */
	public File getRoot() {
		return ContextUtil.getApplicationContext().getDir("root", Context.MODE_PRIVATE);
	}
	
	public File getStashedRoot(){
		return ContextUtil.getApplicationContext().getDir("stash_root", Context.MODE_PRIVATE);
	}

	public AssetManager getUnitTestAssetManager() {
		return unitTestAssetManager;
	}

	public void setUnitTestAssetManager(AssetManager unitTestAssetManager) {
		this.unitTestAssetManager = unitTestAssetManager;
	}
}
