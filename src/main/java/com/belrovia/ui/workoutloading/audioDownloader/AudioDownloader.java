/*
 * Fetches one remote file on a background thread and writes it to a folder named for the current
 * date inside the app's internal files directory, under the app folder name from Constants.
 * bindContext must be called before execute, because every path is built from the bound context's
 * files directory. params[0] is the source URL and params[1] is the file name. Any failure is only
 * logged.
 */
package com.belrovia.ui.workoutloading.audioDownloader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belrovia.utils.Constants;
import com.belrovia.utils.DateUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads params[0] into today's folder under the app directory, using params[1] as the file name.
 */
public class AudioDownloader extends AsyncTask<String, Void, Boolean> {

    private Context context;

    /**
     * Stores the context used to resolve getFilesDir. Without it, building the target path throws
     * before any bytes are written.
     */
    public void bindContext(Context context){
        this.context=context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            URL url = new URL(params[0]);
            URLConnection connection = url.openConnection();
            connection.connect();

            Log.d("===>Mp3",context.getFilesDir() +"/"+ Constants.APPDIRCTORYNAME +"/" + DateUtil.Companion.getCurrentDateFileDirectory() +"/"+params[1]);
            InputStream input = new BufferedInputStream(url.openStream());
            // FileOutputStream does not create folders, so today's folder is made first.
            new File(context.getFilesDir() +"/"+ Constants.APPDIRCTORYNAME +"/" + DateUtil.Companion.getCurrentDateFileDirectory()).mkdirs();
            OutputStream output = new FileOutputStream(context.getFilesDir() +"/"+ Constants.APPDIRCTORYNAME +"/" + DateUtil.Companion.getCurrentDateFileDirectory() +"/"+params[1]);

            byte[] data = new byte[1024];

            int count;
            // read returns -1 at the end of the stream and may fill fewer than 1024 bytes, so only
            // count bytes of each chunk are written.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();

        } catch (Exception e) {
            Log.e("===>Mp3",e.getLocalizedMessage());
            e.printStackTrace();
        }

        return false;
    }
}
