/*
 * Lets the presenter show or hide progress and show alerts without depending on a concrete
 * activity.
 */
package com.belrovia.ui.choosepreganency.instruction

interface InstructionMessageView {
    fun showProgress()
    fun hideProgress()
    fun showAlert(message: String)
}
