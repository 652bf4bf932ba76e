/*
 * Wraps InstagramData; since both are Serializable, the whole object serializes.
 */
package com.belrovia.network.response.instagram

import java.io.Serializable

data class InstagramUserDetailsResponse(
    val data:InstagramData
):Serializable
