/*
 * Runs the timed workout screen under Robolectric with the clock under test control. setUp drops
 * the DatabaseHelper singleton, pauses Choreographer so that animation frames follow the clock,
 * and opens the database the activity writes to. Course days start with training_mode "course"
 * plus a day number, and custom workouts with a TrainingDay in training_model.
 * AppTestSupport.advance steps time second by second, and the assertions read the results row of
 * the day or the single row of results_abs_arms_chest after each phase.
 */
package com.jaldarel.workoutformen.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldarel.workoutformen.AppTestSupport;
import com.jaldarel.workoutformen.R;
import com.jaldarel.workoutformen.training_end.EndTrainingActivity;
import com.jaldarel.workoutformen.utils.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TrainingActivityTest {
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.forgetDatabase();
        // Frames, and so the rest animation, follow the clock instead of running to their end at once.
        ShadowChoreographer.setPaused(true);
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    private static TrainingActivity startCourseDay(int day) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainingActivity.class)
                .putExtra("training_mode", "course").putExtra("training_day", day);
        return Robolectric.buildActivity(TrainingActivity.class, intent).setup().get();
    }

    private static String text(TrainingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The returned array holds indexes 0–5 = exercise_1..6, 6–8 = abs, arms and chest totals, and
     * 9 = percent_done.
     */
    private int[] dayRow(int day) {
        Cursor c = db.rawQuery("SELECT exercise_1, exercise_2, exercise_3, exercise_4, exercise_5, exercise_6,"
                + " total_exercise_abs, total_exercise_arms, total_exercise_chest, percent_done FROM results WHERE day = " + day, null);
        c.moveToFirst();
        int[] row = new int[10];
        for (int i = 0; i < 10; i++) row[i] = c.getInt(i);
        c.close();
        return row;
    }

    @Test
    public void programDayRunsToTheEndScreen() {
        // Day 1 of training.json: exercises 1, 2 (abs), 9, 12 (arms), 10, 11 (chest); counts 10, 10, 6, 6, 6, 6.
        TrainingActivity training = startCourseDay(1);
        Button start = training.findViewById(R.id.button_training_start);
        assertEquals("Exercise 1", text(training, R.id.toolbar_training_title));
        assertEquals("10", text(training, R.id.training_counter));
        assertEquals(training.getString(R.string.exercise_abs_description_1), text(training, R.id.text_view_training_description));

        start.performClick();
        assertFalse(start.isEnabled());
        // The button stays disabled for the 5-s lead-in and then becomes the pause button.
        AppTestSupport.advance(5);
        assertTrue(start.isEnabled());
        assertEquals(training.getString(R.string.training_pause), start.getText().toString());
        AppTestSupport.advance(2);
        assertEquals("9", text(training, R.id.training_counter));
        // After 50 s in total, the 5-s lead-in plus ten repetitions of 4 s (45 s) have passed.
        AppTestSupport.advance(43);
        // The first exercise is done: its count is saved and the 30-s rest runs before exercise 2.
        assertEquals(10, dayRow(1)[0]);
        // Each finished exercise adds 15 to percent_done, and finishing the last one sets 100
        // rather than 90.
        assertEquals(15, dayRow(1)[9]);
        assertEquals("Exercise 2", text(training, R.id.toolbar_training_title));
        assertEquals(training.getString(R.string.training_skip), start.getText().toString());
        assertEquals(View.VISIBLE, training.findViewById(R.id.training_recovery_circle_progress).getVisibility());
        assertEquals(View.VISIBLE, training.findViewById(R.id.text_view_training_recovery).getVisibility());
        assertEquals("Rest", text(training, R.id.text_view_training_recovery));

        AppTestSupport.advance(400);
        assertEquals(training.getString(R.string.training_done), start.getText().toString());
        // The totals add up per muscle group: abs 10 + 10 = 20, arms 6 + 6 = 12, chest 6 + 6 = 12.
        assertEquals(Arrays.toString(new int[]{10, 10, 6, 6, 6, 6, 20, 12, 12, 100}), Arrays.toString(dayRow(1)));

        start.performClick();
        Intent end = shadowOf(training).getNextStartedActivity();
        assertEquals(EndTrainingActivity.class.getName(), end.getComponent().getClassName());
        assertEquals(20, end.getIntExtra("total_exercise_abs", -1));
        assertEquals(12, end.getIntExtra("total_exercise_arms", -1));
        assertEquals(12, end.getIntExtra("total_exercise_chest", -1));
    }

    /**
     * With exercise_1..3 already stored, the screen opens at the fourth exercise, id 14, with
     * count 6; as upper ids start at 9, id 14 is upper exercise 6. Timing: 5 + 6 × 4 = 29 s ends
     * it (60), and then 30 + 5 + 24 = 59 s ends the next one (75).
     */
    @Test
    public void resumesAtTheStoredExerciseAndStepsFrom75To100() {
        db.execSQL("UPDATE results SET exercise_1 = 10, exercise_2 = 10, exercise_3 = 6, total_exercise_abs = 20,"
                + " total_exercise_arms = 6, percent_done = 45 WHERE day = 2");
        // Day 2: exercises 3, 4, 13, 14, 15, 18 with counts 10, 10, 6, 6, 6, 6.
        TrainingActivity training = startCourseDay(2);
        assertEquals("Exercise 4", text(training, R.id.toolbar_training_title));
        assertEquals("6", text(training, R.id.training_counter));
        assertEquals(training.getString(R.string.exercise_upper_description_6), text(training, R.id.text_view_training_description));

        training.findViewById(R.id.button_training_start).performClick();
        AppTestSupport.advance(30);
        assertEquals(60, dayRow(2)[9]);
        AppTestSupport.advance(60);
        assertEquals(75, dayRow(2)[9]);
        AppTestSupport.advance(60);
        assertEquals(Arrays.toString(new int[]{10, 10, 6, 6, 6, 6, 20, 12, 12, 100}), Arrays.toString(dayRow(2)));

        training.findViewById(R.id.button_training_start).performClick();
        Intent end = shadowOf(training).getNextStartedActivity();
        // The end intent carries only this session's three exercises (abs 0, arms 6, chest 12),
        // not the stored day totals of 20, 12 and 12.
        assertEquals(0, end.getIntExtra("total_exercise_abs", -1));
        assertEquals(6, end.getIntExtra("total_exercise_arms", -1));
        assertEquals(12, end.getIntExtra("total_exercise_chest", -1));
    }

    @Test
    public void pauseKeepsTheRemainingTimeAndSkipEndsTheRest() {
        TrainingActivity training = startCourseDay(1);
        Button start = training.findViewById(R.id.button_training_start);
        start.performClick();
        AppTestSupport.advance(16);
        assertEquals("7", text(training, R.id.training_counter));

        start.performClick();
        assertEquals(training.getString(R.string.training_start), start.getText().toString());
        String timer = text(training, R.id.text_view_training_timer);
        AppTestSupport.advance(20);
        // While paused, neither the timer text nor the counter moves.
        assertEquals(timer, text(training, R.id.text_view_training_timer));
        assertEquals("7", text(training, R.id.training_counter));

        // 41 repetitions of 4 s, five 30-s rests and six 5-s lead-ins are left: 344 s.
        start.performClick();
        AppTestSupport.advance(1);
        // 41 × 4 + 5 × 30 + 6 × 5 = 164 + 150 + 30 = 344 s, so one second after resuming the timer
        // shows 05:43; the six lead-ins include a fresh one for the interrupted exercise.
        assertEquals("05:43", text(training, R.id.text_view_training_timer));
        AppTestSupport.advance(32);
        // 1 + 32 = 33 s covers the new 5-s lead-in and the remaining seven repetitions (28 s).
        assertEquals(10, dayRow(1)[0]);
        assertEquals(training.getString(R.string.training_skip), start.getText().toString());

        start.performClick();
        assertEquals(View.INVISIBLE, training.findViewById(R.id.training_recovery_circle_progress).getVisibility());
        assertFalse(start.isEnabled());
        // With the rest skipped, 46 s covers exercise 2's lead-in and ten repetitions (45 s).
        AppTestSupport.advance(46);
        assertEquals(10, dayRow(1)[1]);
    }

    @Test
    public void leavingTheScreenPausesTheWorkoutUntilItComesBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainingActivity.class)
                .putExtra("training_mode", "course").putExtra("training_day", 1);
        ActivityController<TrainingActivity> controller = Robolectric.buildActivity(TrainingActivity.class, intent).setup();
        Button start = controller.get().findViewById(R.id.button_training_start);
        start.performClick();
        AppTestSupport.advance(2);
        // Away during the lead-in: nothing runs or is saved unseen, and coming back goes on.
        controller.pause().stop();
        AppTestSupport.advance(90);
        assertEquals(0, dayRow(1)[0]);
        controller.start().resume();
        assertEquals(controller.get().getString(R.string.training_pause), start.getText().toString());
        AppTestSupport.advance(50);
        assertEquals(10, dayRow(1)[0]);
        // Away during the rest: the next exercise waits until the screen is back.
        controller.pause();
        AppTestSupport.advance(90);
        assertEquals(0, dayRow(1)[1]);
        controller.resume();
        AppTestSupport.advance(50);
        assertEquals(10, dayRow(1)[1]);
    }

    /**
     * Copies of the arrays go into ArrayLists for the setters; the helper presses start, so the
     * lead-in is already running when it returns.
     */
    private TrainingActivity runCustom(String mode, Integer[] ids, Integer[] counts) {
        TrainingDay day = new TrainingDay();
        day.setExerciseIds(new ArrayList<>(Arrays.asList(ids)));
        day.setExerciseCounts(new ArrayList<>(Arrays.asList(counts)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainingActivity.class)
                .putExtra("training_mode", mode).putExtra("training_model", day);
        TrainingActivity training = Robolectric.buildActivity(TrainingActivity.class, intent).setup().get();
        training.findViewById(R.id.button_training_start).performClick();
        return training;
    }

    /**
     * The query must return exactly one row, which shows that each custom run updates today's row
     * instead of adding another.
     */
    private int[] today() {
        Cursor c = db.rawQuery("SELECT exercise_abs, exercise_arms, exercise_chest FROM results_abs_arms_chest", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        int[] row = {c.getInt(0), c.getInt(1), c.getInt(2)};
        c.close();
        return row;
    }

    /**
     * Trace: 5 + 2 × 4 = 13 s saves chest 2, and 30 + 5 + 3 × 4 = 47 s more saves arms 3; abs 5
     * needs 5 + 20 = 25 s. The dumbbell pair needs 5 + 4 + 30 + 5 + 4 = 48 s and adds one to arms
     * and one to chest. Unlike the course days, the end intent carries today's row (5, 4, 3), not
     * this session's totals.
     */
    @Test
    public void customWorkoutsInsertThenUpdateTodaysRow() {
        // Chest id 10 first, so the inserted row already splits chest from arms.
        TrainingActivity upper = runCustom("upper", new Integer[]{10, 9}, new Integer[]{2, 3});
        AppTestSupport.advance(14);
        assertEquals("[0, 0, 2]", Arrays.toString(today()));
        AppTestSupport.advance(50);
        assertEquals("[0, 3, 2]", Arrays.toString(today()));
        Button done = upper.findViewById(R.id.button_training_start);
        assertEquals(upper.getString(R.string.training_done), done.getText().toString());

        runCustom("abs", new Integer[]{4}, new Integer[]{5});
        AppTestSupport.advance(30);
        assertEquals("[5, 3, 2]", Arrays.toString(today()));

        TrainingActivity dumbbell = runCustom("dumbbell", new Integer[]{16, 28}, new Integer[]{1, 1});
        AppTestSupport.advance(50);
        assertEquals("[5, 4, 3]", Arrays.toString(today()));
        dumbbell.findViewById(R.id.button_training_start).performClick();
        Intent end = shadowOf(dumbbell).getNextStartedActivity();
        assertEquals(5, end.getIntExtra("total_exercise_abs", -1));
        assertEquals(4, end.getIntExtra("total_exercise_arms", -1));
        assertEquals(3, end.getIntExtra("total_exercise_chest", -1));
    }
}
