/*
 * Declares a response class with no properties or constructor parameters.
 */
package com.belrovia.network.response

class SignUpResponse {
}
