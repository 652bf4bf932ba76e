/*
 * Holds a list of totals, each count kept as a String.
 */
package com.belrovia.network.response.dashboard

data class DasboardCountResponse(
    var totalCount: List<TotalCount>
) {
    data class TotalCount(
        var count: String
    )
}
