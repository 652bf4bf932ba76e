/*
 * Declares a class with no members, so instances carry no data.
 */
package com.belrovia.network.response.cancelsubscription

class CancelSubmitResponse {
}
