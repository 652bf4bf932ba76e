/*
 * Callback that receives the text of the currently checked option.
 */
package com.belrovia.ui.choosepreganency

interface PregnancystateListener {
    fun onTypeClick(type:String)
}
