/*
 * Checks that tapping done on the rest screen for day 8 stores day 8 as 100 percent done in the
 * results table, starts the course list, and has Up pointing to the course list.
 */
package com.jaldarel.workoutformen.training;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldarel.workoutformen.AppTestSupport;
import com.jaldarel.workoutformen.R;
import com.jaldarel.workoutformen.training_course.TrainingCourseActivity;
import com.jaldarel.workoutformen.utils.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrainingRestActivityTest {

    @Test
    public void restButtonCompletesTheDayAndOpensTheCourse() throws Exception {
        // Runs before DatabaseHelper.getInstance opens the database; the check below wants exactly
        // one row at 100 percent, so any day already stored as done would fail it.
        AppTestSupport.forgetDatabase();
        // Day 8 is passed as the training_day extra, and the day column read back must hold this
        // same number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainingRestActivity.class).putExtra("training_day", 8);
        // setup() takes the activity through create, start and resume, so the button exists and
        // has its click listener before the tap.
        TrainingRestActivity rest = Robolectric.buildActivity(TrainingRestActivity.class, intent).setup().get();

        rest.findViewById(R.id.button_training_rest_done).performClick();

        SQLiteDatabase db = DatabaseHelper.getInstance(rest).getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT day FROM results WHERE percent_done = 100", null);
        // moveToFirst is needed before getInt can read a value; getCount does not depend on where
        // the cursor is.
        cursor.moveToFirst();
        assertEquals(1, cursor.getCount());
        assertEquals(8, cursor.getInt(0));
        cursor.close();
        // getNextStartedActivity gives back the intent the activity started, so this checks that
        // the tap opens the course screen.
        assertEquals(TrainingCourseActivity.class.getName(),
                shadowOf(rest).getNextStartedActivity().getComponent().getClassName());
        // Up goes to the parent that the manifest names (Robolectric does not carry out navigateUpTo).
        assertEquals(TrainingCourseActivity.class.getName(), rest.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
