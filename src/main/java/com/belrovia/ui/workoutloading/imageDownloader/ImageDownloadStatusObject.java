/*
 * Carries the result of one image download: the source URL, a success flag, the bitmap and the
 * image name. All four values are set once in the constructor and only read back through getters,
 * so an instance does not change after creation.
 */
package com.belrovia.ui.workoutloading.imageDownloader;

import android.graphics.Bitmap;

public class ImageDownloadStatusObject {

    private String ImageUrl;
    private boolean status;
    private Bitmap mImageBitmap;
    private String ImageName;

    public ImageDownloadStatusObject(String imageUrl, boolean status, Bitmap mImageBitmap, String imageName) {
        ImageUrl = imageUrl;
        this.status = status;
        this.mImageBitmap = mImageBitmap;
        ImageName = imageName;
    }

    public String getImageName() {
        return ImageName;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public Bitmap getmImageBitmap() {
        return mImageBitmap;
    }

    public boolean isStatus() {
        return status;
    }
}
