/*
 * Gathers fixed strings for one app variant: its display name and subscription product ids for
 * individual and family plans at three billing periods. It also holds app identifiers and plan and
 * subscription type labels. All are compile-time constants except applicationName, which is a
 * getter.
 */
package com.belrovia.core

object WhiteLabelHelper {
    /**
     * Returns the same text as FullBodyWorkoutApplication, so the two must be changed together.
     */
    val applicationName: String
        get() = "Full Body Workout"

    const val SKU_FULL_BODY_WORKOUT_YEARLY = "power20.free.fullbodyworkout.yearly"
    const val SKU_FULL_BODY_WORKOUT_SIX_MONTHLY = "power20.free.fullbodyworkout.sixmonthly"
    const val SKU_FULL_BODY_WORKOUT_MONTHLY = "power20.free.fullbodyworkout.monthly"
    /**
     * Family SKUs use year, halfyear and month, while individual ones use yearly, sixmonthly and
     * monthly, so one SKU cannot be derived from the other.
     */
    const val SKU_FULL_BODY_WORKOUT_YEARLY_FAMILY =
        "power20.free.fullbodyworkout.year.family"
    const val SKU_FULL_BODY_WORKOUT_SIX_MONTHLY_FAMILY =
        "power20.free.fullbodyworkout.halfyear.family"
    const val SKU_FULL_BODY_WORKOUT_MONTHLY_FAMILY = "power20.free.fullbodyworkout.month.family"
    const val prenatal = "prenatalfree"
    const val beginner = "beginnerWorkout"
    const val FullBodyWorkoutApplication = "Full Body Workout"
    const val BEGINNER_WORKOUT_APPLICATION_NAME = "Beginner"
    const val APPLICATION_NAME = "Prenatal"
    const val FullBodyWorkout = "FullbodyWorkout"

    const val PLAN_TYPE_INDIVIDUAL = "individual"
    const val PLAN_TYPE_FAMILY = "family"
    const val PLAN_TYPE_FREE = "free"


    const val SUBS_YEARLY_FAMILY = "yearly_family"
    const val SUBS_HALFYEARLY_FAMILY = "halfyearly_family"
    const val SUBS_MONTHLY_FAMILY = "monthly_family"


}
