/*
 * Holds one training day as two integer lists, which Gson maps from the JSON keys "exercises" and
 * "count". Both lists stay null until deserialization or a setter fills them, and Serializable
 * lets the object pass through Java serialization.
 */
package com.jaldarel.workoutformen.training;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TrainingDay implements Serializable {

    @Expose
    @SerializedName("exercises")
    private ArrayList<Integer> exercises = null;
    @Expose
    @SerializedName("count")
    private ArrayList<Integer> count = null;

    public ArrayList<Integer> getExerciseCounts() {
        return count;
    }

    public ArrayList<Integer> getExerciseIds() {
        return exercises;
    }

    public void setExerciseCounts(ArrayList<Integer> counts) {
        this.count = counts;
    }

    public void setExerciseIds(ArrayList<Integer> ids) {
        this.exercises = ids;
    }
}
