/*
 * Carries TextLibraryJson entries with a jsonData string and an s3Url string; because textLibrary
 * is a mutable ArrayList, changing it also changes this object's equals and hashCode.
 */
package com.belrovia.network.response.TextLibraryListResponse

import java.util.ArrayList

data class TextLibrarySpecificContentResponse(val textLibrary: ArrayList<TextLibraryJson>, val jsonData: String, val s3Url: String)
