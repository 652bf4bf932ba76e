/*
 * Wraps one TextLibraries value under the text_libraries property, with nothing else alongside it.
 */
package com.belrovia.network.response.TextLibraryListResponse

data class TextLibraryListResponse(val text_libraries: TextLibraries)
