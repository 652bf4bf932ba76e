/*
 * Downloads one PNG on a background thread and hands the result to a listener on the main thread.
 * doInBackground joins the base url, the image name and ".png", decodes the response into a bitmap
 * and wraps it in an ImageDownloadStatusObject with a success flag. On an IOException it returns a
 * status object with false and no bitmap instead. onPostExecute passes whichever object came back
 * to the listener set through bindListener, if one was set.
 */
package com.belrovia.ui.workoutloading.imageDownloader

import android.graphics.BitmapFactory
import android.os.AsyncTask
import java.io.BufferedInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class ImageDownloader : AsyncTask<String, Int, ImageDownloadStatusObject>() {
    private var imageDownloadListener: ImageDownloadListener? = null
    private var imageDownloadStatusObject: ImageDownloadStatusObject? = null

    /**
     * Must be called before execute() for onPostExecute to reach a listener.
     */
    fun bindListener(imageDownloadListener: ImageDownloadListener) {
        this.imageDownloadListener = imageDownloadListener
    }

    // strings[0] is the image name, strings[1] the base url
    override fun doInBackground(vararg strings: String): ImageDownloadStatusObject {
        val url: URL? = stringToURL(strings[1] + strings[0] + ".png")
        var connection: HttpURLConnection? = null
        try {
            connection = url!!.openConnection() as HttpURLConnection
            connection.connect()
            val bufferedInputStream = BufferedInputStream(connection.inputStream)
            val icon = BitmapFactory.decodeStream(bufferedInputStream)
            imageDownloadStatusObject = ImageDownloadStatusObject(url.toString(), true, icon, strings[0])
            // Returning from inside try still runs finally, so the connection is disconnected
            // after the bitmap is decoded.
            return imageDownloadStatusObject!!
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            connection!!.disconnect()
        }
        // Reached only after an IOException, since the try block returns on success; the false
        // flag and null bitmap let the listener tell failures apart.
        imageDownloadStatusObject = ImageDownloadStatusObject(url!!.toString(), false, null, strings[0])
        return imageDownloadStatusObject!!
    }

    override fun onPostExecute(imageDownloadStatusObject: ImageDownloadStatusObject) {
        if (imageDownloadListener != null) {
            imageDownloadListener!!.onImageDoenloadCompleteListener(imageDownloadStatusObject)
        }
    }

    /**
     * Returns null for a malformed URL string, printing the stack trace instead of throwing.
     */
    protected fun stringToURL(urlString: String): URL? {
        try {
            val url = URL(urlString)
            return url
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        return null
    }
}
