/*
 * Drives the 30-day course list against the real database. Percentages are written before the
 * activity starts, then rows are checked for their progress circle, done image, rest image or no
 * image. Taps are checked to start either a workout in course mode or the rest screen, each with
 * the day number. Next, a database change followed by a stop and restart checks that the list
 * shows the new progress. Last, Up is checked against the parent the manifest names.
 */
package com.jaldarel.workoutformen.training_course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldarel.workoutformen.AppTestSupport;
import com.jaldarel.workoutformen.R;
import com.jaldarel.workoutformen.main_screen.MainActivity;
import com.jaldarel.workoutformen.training.TrainingActivity;
import com.jaldarel.workoutformen.training.TrainingRestActivity;
import com.jaldarel.workoutformen.utils.DatabaseHelper;
import com.synetro.progressviews.CircleProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TrainingCourseActivityTest {
    /**
     * Opened in setUp after the reset, so each test writes to the database the activity reads
     * through DatabaseHelper.getInstance.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.forgetDatabase();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * Reads the resource id the row's image was created from, through Robolectric's drawable
     * shadow, so images can be compared by id; the empty row 21 is checked through getDrawable
     * instead.
     */
    private static int imageOf(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.image_view_training_item)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsStoredPercentagesAndOpensWorkoutOrRest() {
        // These UPDATEs change nothing unless the results table already holds rows for days 1 and
        // 2, and the progress checks below depend on those rows.
        db.execSQL("UPDATE results SET percent_done = 45 WHERE day = 1");
        db.execSQL("UPDATE results SET percent_done = 100 WHERE day = 2");
        ActivityController<TrainingCourseActivity> controller = Robolectric.buildActivity(TrainingCourseActivity.class).setup();
        TrainingCourseActivity course = controller.get();
        RecyclerView list = course.findViewById(R.id.recycler_view_training_course);
        assertEquals(30, list.getAdapter().getItemCount());

        // Row index is day minus one: row 0 shows "Day 1" with its 45 percent, and row 1 carries
        // day 2's 100 percent as the done image.
        View first = AppTestSupport.row(list, 0);
        assertEquals("Day 1", ((TextView) first.findViewById(R.id.text_view_training_day)).getText().toString());
        CircleProgressBar progress = first.findViewById(R.id.circle_progress_row);
        assertEquals(45, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(R.drawable.day_done, imageOf(AppTestSupport.row(list, 1)));
        // Row 22 is day 23, which is expected to show the rest image and hide the circle with
        // INVISIBLE, a state that keeps the circle's space in the layout.
        View restRow = AppTestSupport.row(list, 22);
        assertEquals(R.drawable.day_rest, imageOf(restRow));
        assertEquals(View.INVISIBLE, restRow.findViewById(R.id.circle_progress_row).getVisibility());
        // Row 21 is day 22, which was not updated and is expected to have no image at all.
        assertNull(((ImageView) AppTestSupport.row(list, 21).findViewById(R.id.image_view_training_item)).getDrawable());

        AppTestSupport.row(list, 0).performClick();
        Intent workout = shadowOf(course).getNextStartedActivity();
        assertEquals(TrainingActivity.class.getName(), workout.getComponent().getClassName());
        assertEquals("course", workout.getStringExtra("training_mode"));
        assertEquals(1, workout.getIntExtra("training_day", 0));

        // Row 3 is day 4, which opens the rest screen instead of a workout, with 4 as its
        // training_day.
        AppTestSupport.row(list, 3).performClick();
        Intent rest = shadowOf(course).getNextStartedActivity();
        assertEquals(TrainingRestActivity.class.getName(), rest.getComponent().getClassName());
        assertEquals(4, rest.getIntExtra("training_day", 0));

        // Changed while the activity is running; row 0 only shows 60 if the list reloads somewhere
        // in the pause, stop, restart, start and resume cycle.
        db.execSQL("UPDATE results SET percent_done = 60 WHERE day = 1");
        controller.pause().stop().restart().start().resume();
        assertEquals(60, ((CircleProgressBar) AppTestSupport.row(list, 0).findViewById(R.id.circle_progress_row)).getProgress());
        // Up goes to the parent that the manifest names (Robolectric does not carry out navigateUpTo).
        assertEquals(MainActivity.class.getName(), course.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
