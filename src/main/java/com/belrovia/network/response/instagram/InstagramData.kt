/*
 * Holds an Instagram user's id and names; Serializable for Java serialization.
 */
package com.belrovia.network.response.instagram

import java.io.Serializable

data class InstagramData(
    val id: String,
    val username: String,
    val full_name: String
):Serializable
