/*
 * One selectable option: its shown text, the optionApi string and a mutable checked flag that the
 * adapter toggles.
 */
package com.belrovia.ui.beginner_workout_stages.model

data class FirstLevelOptions(
    var option: String,
    var optionApi: String,
    var isChecked: Boolean
)
