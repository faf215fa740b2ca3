/*
 * Reads the whole training.json asset and parses it with Gson into a TrainingPlan. It then returns
 * the TrainingDay at the given index. It returns null if the asset cannot be read.
 */
package com.jaldarel.workoutformen.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import com.jaldarel.workoutformen.training.TrainingDay;
import com.jaldarel.workoutformen.training.TrainingPlan;

import java.io.IOException;
import java.io.InputStream;

public class TrainingLoader {
    private Context context;

    public TrainingLoader(Context context) {
        this.context = context;
        PreferenceManager.getDefaultSharedPreferences(context);
    }
    public TrainingDay loadTraining(int day) {
        Gson gson = new Gson();

        String json = null;
        try {
            InputStream is = context.getAssets().open("training.json");

            // available() is used as the file size, and a single read() call is expected to fill
            // the buffer.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            // Callers get null on a read error, so they must check for it.
            return null;
        }
        TrainingPlan plan = gson.fromJson(json, TrainingPlan.class);
        // day is used directly as an index into getTrainingDays(); for example, day 0 returns the
        // first entry.
        return plan.getTrainingDays().get(day);
    }
}
