/*
 * Builds the exercise prompt text from string resources and the exercise's hold or rep count, and
 * applies text with a size scaled to the device's screen-size class. Both methods are static and
 * read resources through the given or application context.
 */
package com.belrovia.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.TextView;

import com.belrovia.R;
import com.belrovia.core.model.exercise.Exercise;

public class StringUtil
{
    /**
     * There are four cases: demonstration or execution, each with a "timed" or other exercise
     * type. Only a type exactly equal to "timed" uses getHold; any other value is treated as
     * counted and uses getReps. Each result is prefix, space, number, space, suffix, and both
     * counted cases share one suffix resource. A null type throws.
     */
    public static String getWorkoutPrompt(boolean demonstration, Exercise exercise, Context applicationContext)
    {
        String prompt;

        if(demonstration)
        {
            String preFixPrompt = applicationContext.getResources().getString(R.string.demonstration_exercise_prompt_prefix);

            if(exercise.getType().equals("timed"))
            {
                prompt = preFixPrompt + " " + exercise.getHold() + " " + applicationContext.getResources().getString(R.string.demonstration_exercise_suffix_prompt_timed);
            }
            else//counted
            {
                prompt = preFixPrompt + " " + exercise.getReps() + " " + applicationContext.getResources().getString(R.string.exercise_suffix_prompt_counted);
            }
        }
        else
        {
            if(exercise.getType().equals("timed"))
            {
                prompt = applicationContext.getResources().getString(R.string.execution_exercise_prefix_prompt_timed) + " "
                        + exercise.getHold() + " "
                        + applicationContext.getResources().getString(R.string.execution_exercise_suffix_prompt_timed);
            }
            else//counted
            {
                prompt = applicationContext.getResources().getString(R.string.execution_exercise_prefix_prompt_counted) + " "
                        + exercise.getReps() + " "
                        + applicationContext.getResources().getString(R.string.exercise_suffix_prompt_counted);
            }
        }

        return prompt;
    }

    // scales the text size up on large and xlarge screens
    public static void setTextAndFontSize(String text, int size, TextView textView)
    {
        // The value is passed to setTextSize(float), which reads it as scaled pixels. A size of 20
        // becomes 30 on large screens and 40 on xlarge ones, and stays 20 otherwise.
        float textSize = size;

        // Masking screenLayout with SCREENLAYOUT_SIZE_MASK isolates the size class from the other
        // layout bits before comparing.
        if( (ContextUtil.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE )
        {
            textSize = (float) (textSize * 1.5);
        }
        else if ((ContextUtil.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            textSize = textSize * 2;
        }

        textView.setTextSize(textSize);
        textView.setText(text);

    }
}
