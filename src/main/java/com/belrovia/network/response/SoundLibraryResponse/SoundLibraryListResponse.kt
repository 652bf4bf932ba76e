/*
 * Wraps one SoundLibraryObject under the sound_libraries property, with nothing else alongside it.
 */
package com.belrovia.network.response.SoundLibraryResponse

data class SoundLibraryListResponse(val sound_libraries: SoundLibraryObject)
