/*
 * Callbacks an image download uses to report a completion flag, a per-image result object or
 * integer progress.
 */
package com.belrovia.ui.workoutloading.imageDownloader;

public interface ImageDownloadListener {

    void onImageDownloadCompleteListener(boolean isDownloadComplete);
    void onImageDoenloadCompleteListener(ImageDownloadStatusObject imageDownloadStatusObject);
    void onImageProgressUpdate(int ProgressValue);
}
