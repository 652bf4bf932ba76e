/*
 * Immutable id and file name pair, used in both TextLibraries and
 * TextLibrarySpecificContentResponse.
 */
package com.belrovia.network.response.TextLibraryListResponse

data class TextLibraryJson(val id : String, val file_name: String)
