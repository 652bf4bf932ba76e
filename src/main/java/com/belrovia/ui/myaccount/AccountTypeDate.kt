/*
 * Holds one selectable account-type row: its label, its check state and its date text.
 */
package com.belrovia.ui.myaccount

data class AccountTypeDate(
        var type: String,
        var isChecked: Boolean,
        var date: String
)
