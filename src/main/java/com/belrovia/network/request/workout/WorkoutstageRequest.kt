/*
 * Describes a paged workout-stage query whose page size defaults to 15.
 */
package com.belrovia.network.request.workout

data class WorkoutstageRequest(
    val workoutStageId: String,
    val filterType: String,
    var limit: Int = 15,
)
{
    /**
     * Body properties like this stay out of equals, hashCode and copy.
     */
    var pageNo: Int = 0
    /**
     * Must be assigned before it is read, or reading it throws.
     */
    lateinit var searchValue:String
}
