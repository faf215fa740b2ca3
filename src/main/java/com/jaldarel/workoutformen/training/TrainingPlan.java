/*
 * Gson target for a JSON object whose "trainings" array becomes a list of TrainingDay; the list
 * stays null if the key is absent.
 */
package com.jaldarel.workoutformen.training;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TrainingPlan {

    @Expose
    @SerializedName("trainings")
    private ArrayList<TrainingDay> trainings = null;

    public ArrayList<TrainingDay> getTrainingDays() {
        return trainings;
    }
}
