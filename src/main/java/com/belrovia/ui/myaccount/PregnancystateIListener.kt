/*
 * Receives the list position of a tapped account-type row.
 */
package com.belrovia.ui.myaccount

interface PregnancystateIListener {
    fun onTypeClick(position: Int)
}
