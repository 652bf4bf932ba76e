/*
 * Groups AudioTypeObject entries with a totalCount and an s3Url string; nothing here ties
 * totalCount to the size of audio.
 */
package com.belrovia.network.response.SoundLibraryResponse

import java.util.ArrayList

data class SoundLibraryObject (val totalCount : Int, val audio: ArrayList<AudioTypeObject>, val s3Url: String)
