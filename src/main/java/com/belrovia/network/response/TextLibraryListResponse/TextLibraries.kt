/*
 * Pairs a totalCount with TextLibraryJson entries; the count is stored on its own and is not
 * checked against the size of json.
 */
package com.belrovia.network.response.TextLibraryListResponse

import java.util.ArrayList

data class TextLibraries(val totalCount : Int, val json: ArrayList<TextLibraryJson>)
