/*
 * Downloads a list of files over HTTP on a background thread into the app's external documents
 * directory, reporting a running count to a listener as each file is written. The context and
 * listener must be supplied through bind (or bindContext and setImageDownloadListener) before
 * execute(). doInBackground calls downloadUrl for each URL in order, carries on past failures, and
 * returns whether every download succeeded. onPostExecute forwards that flag to the listener
 * unless the task was cancelled. The count field is shared by downloadUrl and SaveImage: it grows
 * by one per saved file and is what onProgressUpdate reports.
 */
package com.belrovia.ui.workoutloading.imageDownloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Environment
import android.util.Log
import com.belrovia.ui.workoutloading.DownloadWorkout
import com.belrovia.utils.DateUtil
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

/**
 * Takes one list of full URLs; the Boolean result is false when cancelled before the loop starts
 * or when any download fails.
 */
class ImageDownloaderNew : AsyncTask<List<String>, Int, Boolean>() {
    private var imageDownloadListener: ImageDownloadListener? = null
    private lateinit var baseS3Url: String
    private lateinit var failureList: ArrayList<String>
    private lateinit var retryfailureList: ArrayList<String>
    private lateinit var context: Context
    /**
     * Incremented on the worker thread and read on the main thread in onProgressUpdate.
     */
    private var count  = 0

    fun getImageDownloadListener(): ImageDownloadListener? {
        return imageDownloadListener
    }

    fun setImageDownloadListener(imageDownloadListener: ImageDownloadListener?) {
        this.imageDownloadListener = imageDownloadListener
    }

    fun bindContext(context: Context) {
        this.context = context
    }

    /**
     * Must run before execute(), because context is lateinit and is used on the worker thread.
     */
    fun bind(imageDownloadListener: ImageDownloadListener, baseS3Url: String, downloadWorkout: DownloadWorkout) {
        this.imageDownloadListener = imageDownloadListener
        this.baseS3Url = baseS3Url
        this.context = downloadWorkout
    }

    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(*values)

        Log.d("====>update",values[0].toString())
        // The listener receives the current count field rather than values[0], so if several
        // updates were queued it may see a higher number than the one published.
        if (imageDownloadListener != null) {
            imageDownloadListener!!.onImageProgressUpdate(count)
        }

    }
    override fun doInBackground(vararg params: List<String>): Boolean {
        // Starts true and is only ever cleared, so one failed URL makes the whole result false
        // while the remaining URLs are still attempted.
        var downloaded = true
        // Cancellation is checked once, before the loop; cancelling during the loop does not stop
        // the remaining downloads here.
        if (isCancelled == false) {
            var imagenames = params[0]
            for(i in 0 until imagenames.size) {
                if (!downloadUrl(imagenames[i])) downloaded = false
            }
        } else {
            return false
        }
        return downloaded
    }

    /**
     * Each URL is written under the last segment of its path, so downloads do not replace each
     * other. Returns false when the download fails.
     */
    private fun downloadUrl(imagename:String): Boolean {
        val url: URL? = stringToURL(imagename)
        var input: InputStream? = null
        var output: OutputStream? = null
        var connection: HttpURLConnection? = null

        try {
            Log.d("===>image", url.toString())
            connection = url!!.openConnection() as HttpURLConnection
            connection.connect()


            input = connection.inputStream

            // Locate storage location

            val path = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)?.absolutePath + "/unzip/"

            // Create a new file, specifying the path, and the filename which we want to save the file as.
            val data = ByteArray(BUFFER);
            var len1 : Int = 0
            var file: File
            val folder = File(path)
            if (!folder!!.exists()) {
                folder!!.mkdir()
            }
            file = File(folder, url.path.substringAfterLast('/'))
            // An existing file with the same name is replaced, so downloading it again overwrites
            // the older copy.
            if (file!!.exists()) {
                file!!.delete()
                file!!.createNewFile()
            }

            output = FileOutputStream(file)
            // Copies in chunks of BUFFER bytes (2048). read returns -1 at end of stream, and len1
            // holds each chunk's size so that a short final read writes only its real bytes.
            while (input.read(data, 0, BUFFER).also { len1 = it } !=-1) {
                output.write(data, 0, len1)
            }

            // closing streams
            input.close()
            output.close()
            connection.disconnect()
            // Progress is published only after the file has been fully written and closed.
            count = count + 1
            publishProgress(count)
        } catch (e: IOException) {
            e.printStackTrace()
            // The finally block still runs after this return, closing any open streams and the
            // connection.
            return false
        } finally {
            input?.close()
            output?.close()
            connection!!.disconnect()
        }
        return true
    }

    /**
     * Decodes the response as a bitmap and stores it through SaveImage; on an IOException the name
     * is added to retryfailureList.
     */
    private fun DownloadFailureImage(baseurl: String,imagename: String) {
        val url: URL? = stringToURL(baseurl)

        var connection: HttpURLConnection? = null

        try {
            Log.d("===>image", url.toString())
            connection = url!!.openConnection() as HttpURLConnection
            connection.connect()

            val bufferedInputStream = BufferedInputStream(connection.inputStream)
            val finalBitmap = BitmapFactory.decodeStream(bufferedInputStream)
                SaveImage(finalBitmap,imagename)
        } catch (e: IOException) {
            retryfailureList.add(imagename)
            e.printStackTrace()
        } finally {

            connection!!.disconnect()
        }
    }

    /**
     * Same flow as DownloadFailureImage, except that failures are added to failureList.
     */
    private fun DownloadImage(baseurl: String, imagename: String) {
        val url: URL? = stringToURL(baseurl)

        var connection: HttpURLConnection? = null

        try {
            Log.d("===>image", url.toString())
            connection = url!!.openConnection() as HttpURLConnection
            connection.connect()

            val bufferedInputStream = BufferedInputStream(connection.inputStream)
            val finalBitmap = BitmapFactory.decodeStream(bufferedInputStream)
            SaveImage(finalBitmap, imagename)
        } catch (e: IOException) {
            failureList.add(imagename)
            e.printStackTrace()
        } finally {

            connection!!.disconnect()
        }
    }


    override fun onPostExecute(status: Boolean) {
        // When the task was cancelled, the listener receives nothing from this method.
        if (isCancelled == false) {
            Log.d("ZIP","ZIP ==> Completed")
            imageDownloadListener?.onImageDownloadCompleteListener(status)
        }
    }

    /**
     * Chunk size in bytes for the copy loop in downloadUrl.
     */
    internal val BUFFER = 2048
    private fun unzip() {
    }

    /**
     * Saves the bitmap as filesDir/Power20Prenatal/<date folder>/images/<imageName>.png, replacing
     * any earlier file. PNG is lossless, so the quality value of 100 has no effect. Each
     * successful save increments count and publishes progress; any exception is only printed, so a
     * failed save leaves count unchanged and adds nothing to the failure lists.
     */
    private fun SaveImage(finalBitmap: Bitmap,imageName: String) {

        val root = context.filesDir
        val myDir = File(root,  "Power20Prenatal/" +
                DateUtil.getCurrentDateFileDirectory() + "/images")
        if(!myDir!!.exists())
            myDir!!.mkdir()
        val fileName = "$imageName.png"

        val file = File(myDir, fileName)

        if (file.exists()) file.delete()

        try {
            val out = FileOutputStream(file)
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
            count = count + 1
            publishProgress(count)

        } catch (e: Exception) {
            e.printStackTrace()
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
