/*
 * Declares the stage-creating action that the instruction screen asks of its presenter.
 */
package com.belrovia.ui.choosepreganency.instruction

interface InstructionMessagePresenter {
    fun createWorkoutStage(stage: String,date : String)
}
