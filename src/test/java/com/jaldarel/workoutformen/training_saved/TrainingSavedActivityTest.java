/*
 * Stores three saved trainings in custom_trainings_config, two of type 2 and one of type 1, and
 * opens the saved list for type 2. It checks that only those two rows appear and that a tap starts
 * an upper-mode training with that row's exercise ids and counts. It also checks that delete, even
 * when tapped twice, removes exactly one row from both the list and the table.
 */
package com.jaldarel.workoutformen.training_saved;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldarel.workoutformen.AppTestSupport;
import com.jaldarel.workoutformen.R;
import com.jaldarel.workoutformen.training.TrainingDay;
import com.jaldarel.workoutformen.utils.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TrainingSavedActivityTest {

    /**
     * Values go in by position as name, type, preview drawable id and a JSON string of parallel
     * exercises and count arrays, so they must follow the table's column order.
     */
    private static void save(SQLiteDatabase db, String name, int type, int preview, String json) {
        db.execSQL("INSERT INTO custom_trainings_config VALUES (?, ?, ?, ?)", new Object[]{name, type, preview, json});
    }

    @Test
    public void listsTheTypeStartsATrainingAndDeletes() throws Exception {
        AppTestSupport.forgetDatabase();
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Insert order sets the list order: the type 2 rows show Chest day first and Arms day
        // second, with the type 1 row between them by rowid.
        save(db, "Chest day", 2, R.drawable.preview_upper_2, "{\"exercises\":[10,11],\"count\":[5,6]}");
        save(db, "Abs only", 1, R.drawable.preview_abs_1, "{\"exercises\":[1],\"count\":[20]}");
        save(db, "Arms day", 2, R.drawable.preview_upper_1, "{\"exercises\":[9,12],\"count\":[7,8]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainingSavedActivity.class).putExtra("type", 2);
        TrainingSavedActivity saved = Robolectric.buildActivity(TrainingSavedActivity.class, intent).setup().get();
        RecyclerView list = saved.findViewById(R.id.recycler_view_trainig_saved);

        // Only the two type 2 rows; Abs only, type 1, is left out.
        assertEquals(2, list.getAdapter().getItemCount());
        View second = AppTestSupport.row(list, 1);
        assertEquals("Arms day", ((TextView) second.findViewById(R.id.text_view_saved_training_name)).getText().toString());
        ImageView preview = second.findViewById(R.id.image_view_saved_training_preview);
        // The row's image must come from the drawable id stored in the preview column.
        assertEquals(R.drawable.preview_upper_1, shadowOf(preview.getDrawable()).getCreatedFromResId());

        second.performClick();
        Intent started = shadowOf(saved).getNextStartedActivity();
        // A type 2 training is expected to open in "upper" mode, with a model built from the row's
        // JSON, so exercises [9,12] come back from getExerciseIds.
        assertEquals("upper", started.getStringExtra("training_mode"));
        assertEquals(Arrays.asList(9, 12), ((TrainingDay) started.getSerializableExtra("training_model")).getExerciseIds());

        // Row 0 is Chest day, the training this tap deletes.
        View delete = AppTestSupport.row(list, 0).findViewById(R.id.button_saved_training_delete);
        delete.performClick();
        // A second tap while the row is on its way out has no position and deletes nothing more.
        delete.performClick();
        // The first tap deleted Chest day, and the second changed neither the adapter nor the
        // table.
        assertEquals(1, list.getAdapter().getItemCount());
        // Ordered by rowid, the remaining rows come back in insert order: Abs only, which this
        // list never showed, then Arms day.
        Cursor left = db.rawQuery("SELECT name FROM custom_trainings_config ORDER BY rowid", null);
        assertEquals(2, left.getCount());
        left.moveToFirst();
        assertEquals("Abs only", left.getString(0));
        left.close();

        View remaining = AppTestSupport.row(list, 0);
        assertEquals("Arms day", ((TextView) remaining.findViewById(R.id.text_view_saved_training_name)).getText().toString());
        // After the delete, Arms day has moved to row 0, and tapping it must start its own
        // training with counts [7,8].
        remaining.performClick();
        started = shadowOf(saved).getNextStartedActivity();
        assertEquals(Arrays.asList(7, 8), ((TrainingDay) started.getSerializableExtra("training_model")).getExerciseCounts());
    }
}
