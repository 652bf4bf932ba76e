/*
 * A callback that receives the list index of a tapped workout stage row.
 */
package com.belrovia.ui.admin.workoutstage

interface WorkoutStageIListener {
    fun onStageClick(position: Int)
}
