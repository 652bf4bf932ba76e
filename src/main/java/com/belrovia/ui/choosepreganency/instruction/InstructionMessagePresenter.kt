package com.belrovia.ui.choosepreganency.instruction

interface InstructionMessagePresenter {
    /**
     * An empty date means the request carries no due date.
     */
    fun createWorkoutStage(id: String,date : String)
}
