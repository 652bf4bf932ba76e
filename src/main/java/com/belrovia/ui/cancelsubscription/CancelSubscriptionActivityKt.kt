@file:JvmName("CancelSubscriptionActivityKt")

package com.belrovia.ui.cancelsubscription

import com.belrovia.ui.cancelsubscription.model.Reasonmodel

/**
 * Internal and top-level, and only overwritten here, never cleared.
 */
internal var userReason: Reasonmodel? = null
