/*
 * Writes text into a folder for the current date under the app folder in internal storage, and
 * reads text back from either today's folder or the fixed Main folder. Writing goes through
 * FileWriter and reading decodes with Charset.defaultCharset, so both sides use the platform
 * default charset. The read methods return null rather than throwing when the file is missing or
 * cannot be read.
 */
package com.belrovia.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

public class FileAccess {

    public static void writeFileOnInternalStorage(Context context, String sFileName, String sBody){
        File dir = new File(context.getFilesDir(), Constants.APPDIRCTORYNAME);
        if(!dir.exists()){
            // mkdir creates only one level, so the app folder must exist before the dated folder
            // below it is made.
            dir.mkdir();
        }
        File newDir = new File(dir,DateUtil.Companion.getCurrentDateFileDirectory());
        if(!newDir.exists())
            newDir.mkdir();
        try {
            File file = new File(newDir, sFileName);
            // append is false, so an existing file of the same name is replaced, not extended.
            FileWriter writer = new FileWriter(file, false);
            BufferedWriter bufferedWriter = new BufferedWriter(writer);
            try {
                bufferedWriter.write(sBody);
            } finally {
                bufferedWriter.close();
            }
            Log.d("===>wirtefilepath",file.getAbsolutePath());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static String ReadTodayFileOnInternalStorage(Context context, String sFileName){
        String workoutfilepath = "Power20Prenatal"+"/" + DateUtil.Companion.getCurrentDateFileDirectory() +"/" + sFileName;
        File file = new File(context.getFilesDir(), workoutfilepath);
        String contentString=null;

        FileInputStream inputStream = null;
        try {
            // If the file is missing, inputStream stays null. getChannel then throws a
            // NullPointerException, the next catch swallows it, and the method returns null.
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            FileChannel fileChannel = inputStream.getChannel();
            // Maps the whole file read-only and decodes it in one step. An empty file maps zero
            // bytes and yields an empty string.
            MappedByteBuffer buf = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
            contentString = Charset.defaultCharset().decode(buf).toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return contentString;
    }

    public static String ReadFileOnInternalStorage(Context context, String sFileName){
        // Reads from the Main folder with no date segment, unlike ReadTodayFileOnInternalStorage.
        String workoutfilepath = "Power20Prenatal"+"/" + Constants.MAIN +"/" + sFileName;
        File file = new File(context.getFilesDir(), workoutfilepath);
        String contentString=null;

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            FileChannel fileChannel = inputStream.getChannel();
            MappedByteBuffer buf = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
            contentString = Charset.defaultCharset().decode(buf).toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return contentString;
    }

}
