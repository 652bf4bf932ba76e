/*
 * Lazily created, process-wide holder for workout timing: a demo flag, plus total and remaining
 * milliseconds for the whole workout and for the current exercise. Nothing here links the counters
 * to each other, so a remaining value is only as current as its last setter call. Before any
 * setter runs, the numbers are zero and the flag is false.
 */
package com.belrovia.core.model.workout;

public class WorkoutStateManager {
	/**
	 * Created on the first getInstance call and kept for the life of the process, so values
	 * persist across screens until they are overwritten.
	 */
	private static WorkoutStateManager instance;

	private boolean demo;
	private int totalWorkoutMillis;
	private int workoutMillisRemaining;
	private int totalExerciseMillis;
	private int exerciseMillisRemaining;

	public static WorkoutStateManager getInstance() {
		if (instance == null) {
			instance = new WorkoutStateManager();
		}
		return instance;
	}

	public boolean isDemo() {
		return demo;
	}

	public void setDemo(boolean demo) {
		this.demo = demo;
	}

	public int getTotalWorkoutMillis() {
		return totalWorkoutMillis;
	}

	public void setTotalWorkoutMillis(int totalWorkoutMillis) {
		this.totalWorkoutMillis = totalWorkoutMillis;
	}

	public int getWorkoutMillisRemaining() {
		return workoutMillisRemaining;
	}

	public void setWorkoutMillisRemaining(int workoutMillisRemaining) {
		this.workoutMillisRemaining = workoutMillisRemaining;
	}

	public int getTotalExerciseMillis() {
		return totalExerciseMillis;
	}

	public void setTotalExerciseMillis(int totalExerciseMillis) {
		this.totalExerciseMillis = totalExerciseMillis;
	}

	public int getExerciseMillisRemaining() {
		return exerciseMillisRemaining;
	}

	public void setExerciseMillisRemaining(int exerciseMillisRemaining) {
		this.exerciseMillisRemaining = exerciseMillisRemaining;
	}
}
