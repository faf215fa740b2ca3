/*
 * Entry screen of the app, built from activity_main: onCreate only sets the layout and may hand
 * off to AppUtils.showRateDialog, and every other step runs from a public method that takes the
 * tapped View. openScreen turns a button id into the activity to start, contactUs and rateApp pass
 * straight to AppUtils, and resetProgress clears the stored results through the DatabaseHelper
 * singleton and then confirms with a snackbar. No state is kept in the activity itself; the rating
 * flag lives in the default shared preferences and progress lives in the database.
 */
package com.jaldarel.workoutformen.main_screen;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldarel.workoutformen.R;
import com.jaldarel.workoutformen.exercises_abs.ExercisesAbsActivity;
import com.jaldarel.workoutformen.exercises_dumbbell.ExercisesDumbbellActivity;
import com.jaldarel.workoutformen.exercises_upper.ExercisesUpperActivity;
import com.jaldarel.workoutformen.results.ResultsActivity;
import com.jaldarel.workoutformen.training_course.TrainingCourseActivity;
import com.jaldarel.workoutformen.utils.AppUtils;
import com.jaldarel.workoutformen.utils.DatabaseHelper;

/**
 * Launcher: opens the course, the three pickers and the results, and offers contact, rate and
 * reset. Coming back from a finished training, it asks for a rating until the app is rated.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A missing isRated key reads as false, so a fresh install counts as unrated and is asked
        // to rate.
        boolean isRated = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isRated", false);
        // Both conditions are needed: only a launch that carries after_training=true and comes
        // while the app is still unrated hands off to the rate dialog, and MainActivityTest checks
        // that normal launches never show it.
        if (getIntent().getBooleanExtra("after_training", false) && !isRated) {
            AppUtils.showRateDialog(this);
        }
    }

    /**
     * The button id picks the target screen, and the default branch catches the results button
     * along with any other view wired to this method; a new button therefore opens ResultsActivity
     * until it gets its own case.
     */
    public void openScreen(View view) {
        Class<?> screen;
        switch (view.getId()) {
            case R.id.button_main_course:
                screen = TrainingCourseActivity.class;
                break;
            case R.id.button_main_abs:
                screen = ExercisesAbsActivity.class;
                break;
            case R.id.button_main_upper:
                screen = ExercisesUpperActivity.class;
                break;
            case R.id.button_main_dumbbell:
                screen = ExercisesDumbbellActivity.class;
                break;
            default:
                screen = ResultsActivity.class;
        }
        startActivity(new Intent(this, screen));
    }

    public void contactUs(View view) {
        AppUtils.sendFeedbackEmail(this);
    }

    public void rateApp(View view) {
        AppUtils.openPlayStore(this);
    }

    /**
     * The writable database comes from the same process-wide helper instance that the rest of the
     * app uses. Per MainActivityTest, percent_done and the totals in results go back to 0 and the
     * rows of results_abs_arms_chest are removed.
     */
    public void resetProgress(View view) {
        DatabaseHelper helper = DatabaseHelper.getInstance(this);
        helper.resetResults(helper.getWritableDatabase());
        // The snackbar is anchored to the tapped view, and its colour is read from colorPrimary on
        // every call.
        AppUtils.showSnackbar(view, getString(R.string.main_screen_progress_reset),
                getResources().getColor(R.color.colorPrimary));
    }
}
