/*
 * Loads a profile avatar drawable into an ImageView through Glide, and turns a Unicode code point
 * into a string.
 */
package com.belrovia.utils

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.belrovia.R

object ProfileUtils {

    fun loadDp(avatar: String? = "default",context:Context,iv:ImageView) {
        // Null, the default "default" and any unknown name all fall through to ic_avatar1, so the
        // view always receives a drawable.
        val avatarResId = when (avatar) {
                "User_Icon_1" -> R.drawable.ic_avatar1
                "User_Icon_2" -> R.drawable.ic_avatar2
                "User_Icon_3" -> R.drawable.ic_avatar3
                "User_Icon_4" -> R.drawable.ic_avatar4
                "User_Icon_5" -> R.drawable.ic_avatar5
                "User_Icon_6" -> R.drawable.ic_avatar6
                "User_Icon_7" -> R.drawable.ic_avatar7
                "User_Icon_8" -> R.drawable.ic_avatar8
                else -> R.drawable.ic_avatar1
            }
        Glide.with(context)
            .load(avatarResId).transition(
                DrawableTransitionOptions.withCrossFade()
            )
            .into(iv)

    }
    /**
     * Character.toChars yields one char or a surrogate pair, so 0x1F600 becomes a two-char string;
     * an invalid code point throws IllegalArgumentException.
     */
    fun getEmojiByUnicode(unicode: Int): String {
        return  String(Character.toChars(unicode))
    }
}
