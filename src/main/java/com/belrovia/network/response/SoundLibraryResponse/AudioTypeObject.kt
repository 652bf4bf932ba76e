/*
 * Immutable pair of an id and a file name, listed in SoundLibraryObject.audio.
 */
package com.belrovia.network.response.SoundLibraryResponse

data class AudioTypeObject (val id : String, val file_name: String)
