/*
 * Reads whole JSON files from the WhiteLabelDirectory stream into a JSONObject or JSONArray,
 * logging and returning null on any failure. The setters copy the "text" and "text_size" fields of
 * a JSONObject onto a TextView; they log and rethrow errors. The text size is multiplied by a
 * factor chosen from the screen size class.
 */
package com.belrovia.core.util;

import android.content.res.Configuration;
import android.util.Log;
import android.widget.TextView;

import com.belrovia.core.store.WhiteLabelDirectory;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper class for parsing text from Json files and updating text views.
 * 
 * 
 */
public class JsonUtil {
    public static JSONObject extractJSONObject(String jsonFile) {
        try {
            InputStream jsonStream = WhiteLabelDirectory.getInstance().getFile(jsonFile);
            // The file is read with a single read into a buffer sized by available(), so the
            // stream must offer the whole file at once; the bytes are decoded with the platform
            // default charset, UTF-8 on Android.
            int size = jsonStream.available();
            byte[] buffer = new byte[size];
            jsonStream.read(buffer);
            jsonStream.close();
            String json = new String(buffer);
            return new JSONObject(json);
        }
        catch (Exception e) {
            Log.e(JsonUtil.class.getName() + "#extractJSONObject", "Error retrieving JSON object", e);
        }
        // Reached after any exception, including a missing file or malformed JSON, so callers must
        // handle null.
        return null;
    }

    public static JSONArray extractJSONArray(String jsonFile) {
        try {
            InputStream jsonStream = WhiteLabelDirectory.getInstance().getFile(jsonFile);
            int size = jsonStream.available();
            byte[] buffer = new byte[size];
            jsonStream.read(buffer);
            jsonStream.close();
            String json = new String(buffer);
            return new JSONArray(json);
        }
        catch (Exception e) {
            Log.e(JsonUtil.class.getName() + "#extractJSONArray", "Error retrieving JSON array", e);
        }
        return null;
    }

    public static void setTextFromJson(JSONObject jsonObject, TextView textView) throws Exception {
        try {
            // getString throws when "text" is missing; the error is logged and then passed on to
            // the caller.
            textView.setText(jsonObject.getString("text"));
        }
        catch (Exception e) {
            Log.e(JsonUtil.class.getName() + "#setTextFromJson", "Error retrieving or setting text", e);
            throw e;
        }
    }

    public static void setTextSizeFromJson(JSONObject jsonObject, TextView textView) throws Exception {
        try {
            // A missing or non-numeric "text_size" throws here. setTextSize(float) takes scaled
            // pixels, so a value of 14 on an xlarge screen becomes 28 sp.
            int dpSize = jsonObject.getInt("text_size");
            float textSize = getScaledTextSize(dpSize);
            textView.setTextSize(textSize);
            Log.e("text sizes", dpSize + " : " + textSize);
        }
        catch (Exception e) {
            Log.e(JsonUtil.class.getName() + "#setTextSizeFromJson", "Error retrieving or setting text size", e);
            throw e;
        }
    }

    public static float getScaledTextSize(int textSize) {
        // Factors by screen size class: xlarge 2, large 1.5, normal 1, small 0.75. For example 16
        // on a large screen gives 24.
        if ((ContextUtil.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return 2 * textSize;
        }
        else if ((ContextUtil.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return 1.5f * textSize;
        }
        else if ((ContextUtil.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            return 1.0f * textSize;
        }
        else if ((ContextUtil.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            return 0.75f * textSize;
        }

        // An undefined size class keeps the value unscaled.
        return 1.0f * textSize;
    }
}
