/*
 * Mutable bean for one exercise: a title, a type, hold and rep counts, a sequence of image strings
 * and the interval between images. Its one derived value is the total duration, built from that
 * interval and the sequence length; every other member only stores or returns a field.
 */
package com.belrovia.core.model.exercise;

import java.util.ArrayList;

public class Exercise {
	private String id;
	private String exerciseTitle;
	private String type;
	private int imageInterval;
	private int hold;
	private int reps;
	private ArrayList<String> imageSequence;
	private String position;

	public void setId(String id) {
		this.id = id;
	}

	public String getExerciseTitle() {
		return exerciseTitle;
	}

	public void setExerciseTitle(String exerciseTitle) {
		this.exerciseTitle = exerciseTitle;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getImageInterval() {
		return imageInterval;
	}

	public void setImageInterval(int imageInterval) {
		this.imageInterval = imageInterval;
	}

	public int getHold() {
		return hold;
	}

	public void setHold(int hold) {
		this.hold = hold;
	}

	public int getReps() {
		return reps;
	}

	public void setReps(int reps) {
		this.reps = reps;
	}

	public ArrayList<String> getImageSequence() {
		return imageSequence;
	}

	public void setImageSequence(ArrayList<String> imageSequence) {
		this.imageSequence = imageSequence;
	}

	public String getPosition() {
		return position;
	}

	/**
	 * Interval times image count, e.g. 500 with 8 images gives 4000. With no sequence set, size()
	 * throws a NullPointerException, and a large product overflows int.
	 */
	public int getTotalExerciseTimeMillis() {
		return imageInterval * imageSequence.size();
	}
}
