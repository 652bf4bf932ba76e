/*
 * An empty class without properties or methods, so instances hold no state.
 */
package com.belrovia.network.response.resetpassword

class ResetPasswordResponse
