/*
 * Holds one selectable option's display text and whether it is currently selected.
 */
package com.belrovia.ui.choosepreganency

data class AccountType(var type: String, var isChecked: Boolean)
