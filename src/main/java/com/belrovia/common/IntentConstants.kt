/*
 * Shared string keys held as companion vals. Several values differ in case or spelling from their
 * names, for example ISFROMADMIN is "isfromAdmin", so callers must use the constants.
 */
package com.belrovia.common

class IntentConstants {
    companion object {
        val EMAIL="EMAIL"
        val PASSWORD="PASSWORD"
        val WORKOUT_STAGE_ID = "id"
        val WORKOUT_STAGE_NAME = "name"
        val WORKOUT_PREVIEW_OBJECT = "workout_preview_object"
        val ISFROMADMIN="isfromAdmin"
        val ISFROMCOMPELETIONPAGE="isfromcompeletionPage"
        val IS_REMINDER_EDIT = "is_reminder_edit"

    }
}
