/*
 * An empty class: it has no fields or methods, so instances carry no data.
 */
package com.belrovia.network.response.logout

class LogoutResponse
