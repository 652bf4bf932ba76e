/*
 * Callback the adapter uses to report the currently selected reason.
 */
package com.belrovia.ui.cancelsubscription.adapter

import com.belrovia.ui.cancelsubscription.model.Reasonmodel

interface RadioChangeListener{
    fun onRadioSelected(reason:Reasonmodel)
}
