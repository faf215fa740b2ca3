/*
 * Drives the launcher screen under Robolectric. start() builds MainActivity with or without the
 * after_training extra, and setUp drops the DatabaseHelper singleton so that each test gets a
 * fresh database. Navigation is checked through the intents the shadow records, the reset through
 * direct queries on the same database the activity uses, and the rating prompt through the newest
 * dialog across repeated launches.
 */
package com.jaldarel.workoutformen.main_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.jaldarel.workoutformen.AppTestSupport;
import com.jaldarel.workoutformen.R;
import com.jaldarel.workoutformen.exercises_abs.ExercisesAbsActivity;
import com.jaldarel.workoutformen.exercises_dumbbell.ExercisesDumbbellActivity;
import com.jaldarel.workoutformen.exercises_upper.ExercisesUpperActivity;
import com.jaldarel.workoutformen.results.ResultsActivity;
import com.jaldarel.workoutformen.training_course.TrainingCourseActivity;
import com.jaldarel.workoutformen.utils.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.forgetDatabase();
    }

    /**
     * setup() runs create, start and resume, so onCreate's rating check has already run when this
     * returns.
     */
    private MainActivity start(boolean afterTraining) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("after_training", afterTraining);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Each target screen is also built from the captured intent and must not finish during setup;
     * a screen that closes itself when started without extras fails here.
     */
    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity main = start(false);
        int[] buttons = {R.id.button_main_course, R.id.button_main_abs, R.id.button_main_upper,
                R.id.button_main_dumbbell, R.id.button_main_results};
        Class<?>[] screens = {TrainingCourseActivity.class, ExercisesAbsActivity.class,
                ExercisesUpperActivity.class, ExercisesDumbbellActivity.class, ResultsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i], next).setup().get();
            assertFalse(screen.isFinishing());
        }
    }

    /**
     * The mail intent is wrapped in a chooser, so its action, subject and the rest sit in the
     * chooser's EXTRA_INTENT.
     */
    @Test
    public void contactAndRateOpenMailAndStore() {
        MainActivity main = start(false);
        main.findViewById(R.id.button_main_contact).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(main.getString(R.string.nav_menu_conact_us_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        main.findViewById(R.id.button_main_rate).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jaldarel.workoutformen", store.getDataString());
    }

    /**
     * Day 2 is given 45 % and 20 abs, and one daily row is added; the reset must bring both back
     * to zero or empty. advance(1) lets the snackbar appear before its text is read.
     */
    @Test
    public void resetPutsProgressBackToZeroAndConfirms() {
        MainActivity main = start(false);
        SQLiteDatabase db = DatabaseHelper.getInstance(main).getWritableDatabase();
        ContentValues done = new ContentValues();
        done.put("percent_done", 45);
        done.put("total_exercise_abs", 20);
        db.update("results", done, "day = 2", null);
        db.execSQL("INSERT INTO results_abs_arms_chest(date, exercise_abs) VALUES (1, 5)");

        main.findViewById(R.id.button_main_reset).performClick();
        AppTestSupport.advance(1);

        Cursor day = db.rawQuery("SELECT percent_done, total_exercise_abs FROM results WHERE day = 2", null);
        assertTrue(day.moveToFirst());
        assertEquals(0, day.getInt(0));
        assertEquals(0, day.getInt(1));
        day.close();
        Cursor daily = db.rawQuery("SELECT COUNT(*) FROM results_abs_arms_chest", null);
        daily.moveToFirst();
        assertEquals(0, daily.getInt(0));
        daily.close();
        TextView message = main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertNotNull(message);
        assertEquals(main.getString(R.string.main_screen_progress_reset), message.getText().toString());
    }

    @Test
    public void afterTrainingAsksForRatingUntilRated() {
        // The rating dialog is built with session(3): every third call shows it.
        start(true);
        start(true);
        start(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingDialog);
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("isRated", true).apply();
        for (int i = 0; i < 3; i++) start(true);
        // Whether getLatestDialog returns the dialog dismissed above or a newer one, it must not
        // be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("isRated", false).apply();
        // Without after_training, onCreate never calls showRateDialog, even with isRated false
        // again.
        for (int i = 0; i < 3; i++) start(false);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
