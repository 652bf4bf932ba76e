/*
 * One exercise count shared across the whole process in a static field, starting at zero.
 */
package com.belrovia.core;

public class SessionStorage {

    private static int numExercise = 0;


    public static int getNumExercise() {
        return numExercise;
    }

    public static void setNumExercise(int numExercise) {
        SessionStorage.numExercise = numExercise;
    }
}
