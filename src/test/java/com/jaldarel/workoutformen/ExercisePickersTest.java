/*
 * Checks the shared selection behaviour of the three exercise pickers, running every test once per
 * row of pickers(). Each row gives the picker class, the training_mode it should send, the type
 * value stored with saved trainings, the id of its first exercise, its row count, its list and fab
 * view ids, and its first preview drawable. setUp drops the DatabaseHelper singleton and then
 * builds a fully resumed picker. The helpers lay out a row before tapping or reading it, and read
 * the newest dialog after the fab, so every assertion runs on laid-out views and real dialogs.
 */
package com.jaldarel.workoutformen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.jaldarel.workoutformen.exercises_abs.ExercisesAbsActivity;
import com.jaldarel.workoutformen.exercises_dumbbell.ExercisesDumbbellActivity;
import com.jaldarel.workoutformen.exercises_upper.ExercisesUpperActivity;
import com.jaldarel.workoutformen.main_screen.MainActivity;
import com.jaldarel.workoutformen.training.TrainingActivity;
import com.jaldarel.workoutformen.training.TrainingDay;
import com.jaldarel.workoutformen.training_saved.TrainingSavedActivity;
import com.jaldarel.workoutformen.utils.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The three pickers share one path: taps build a TrainingDay that is started or saved.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ExercisePickersTest {
    private final Class<? extends AppCompatActivity> picker;
    private final String mode;
    private final int type;
    /**
     * The tests take row n to be exercise firstId + n; with the table's values, abs covers ids
     * 1–8, upper 9–15 and dumbbell 16–30.
     */
    private final int firstId;
    private final int rows;
    private final int listId;
    private final int fabId;
    private final int firstPreview;
    private AppCompatActivity activity;
    private RecyclerView list;

    public ExercisePickersTest(Class<? extends AppCompatActivity> picker, String mode, int type, int firstId,
                               int rows, int listId, int fabId, int firstPreview) {
        this.picker = picker;
        this.mode = mode;
        this.type = type;
        this.firstId = firstId;
        this.rows = rows;
        this.listId = listId;
        this.fabId = fabId;
        this.firstPreview = firstPreview;
    }

    /**
     * "{1}" names each run after its mode, e.g. tapsBuildTheTrainingThatStarts[upper].
     */
    @Parameters(name = "{1}")
    public static List<Object[]> pickers() {
        return Arrays.asList(
                new Object[]{ExercisesAbsActivity.class, "abs", 1, 1, 8, R.id.recycler_view_exercises_abs, R.id.fab, R.drawable.preview_abs_1},
                new Object[]{ExercisesUpperActivity.class, "upper", 2, 9, 7, R.id.recycler_view_exercises_upper, R.id.fab_exercise_upper, R.drawable.preview_upper_1},
                new Object[]{ExercisesDumbbellActivity.class, "dumbbell", 3, 16, 15, R.id.recycler_view_exercises_dumbbell, R.id.fab, R.drawable.preview_dumbbell_1});
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.forgetDatabase();
        activity = Robolectric.buildActivity(picker).setup().get();
        list = activity.findViewById(listId);
    }

    /**
     * viewId 0 clicks the whole row, which toggles its selection; any other id clicks that child,
     * such as the plus or minus button.
     */
    private void tap(int row, int viewId) {
        View item = AppTestSupport.row(list, row);
        (viewId == 0 ? item : item.findViewById(viewId)).performClick();
    }

    private String count(int row) {
        return ((TextView) AppTestSupport.row(list, row).findViewById(R.id.text_view_exercise_selected_count)).getText().toString();
    }

    /**
     * The latest dialog is cast to MaterialDialog; when nothing is selected, the fab shows a
     * snackbar instead, and the one test that does this ignores the return value.
     */
    private MaterialDialog pressFab() {
        activity.findViewById(fabId).performClick();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reading the next started activity consumes it, so each call checks a different
     * startActivity.
     */
    private TrainingDay startedTraining() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(mode, intent.getStringExtra("training_mode"));
        return (TrainingDay) intent.getSerializableExtra("training_model");
    }

    /**
     * Trace: selecting row 2 shows its counter at the default 20 and two plus taps make it 22;
     * then row 0 is selected at 20 and one minus makes it 19. The ids come out in selection order,
     * so the result is [firstId+2, firstId] with counts [22, 19].
     */
    @Test
    public void tapsBuildTheTrainingThatStarts() {
        assertEquals(rows, list.getAdapter().getItemCount());
        tap(2, 0);
        assertEquals(View.VISIBLE, AppTestSupport.row(list, 2).findViewById(R.id.relative_layout_exercise_counter).getVisibility());
        assertEquals("20", count(2));
        tap(2, R.id.button_exercise_selected_plus);
        tap(2, R.id.button_exercise_selected_plus);
        tap(0, 0);
        tap(0, R.id.button_exercise_selected_minus);
        assertEquals("22", count(2));

        pressFab().getActionButton(DialogAction.POSITIVE).performClick();
        TrainingDay training = startedTraining();
        assertEquals(Arrays.asList(firstId + 2, firstId), training.getExerciseIds());
        assertEquals(Arrays.asList(22, 19), training.getExerciseCounts());
    }

    /**
     * Saving also starts the training, and the selection survives, so the second save stores the
     * same two exercises. An empty name falls back to the default name with " 1" appended. The
     * preview column holds the picker's first drawable even though rows 1 and 0 were picked, and
     * configuration holds the TrainingDay as Gson JSON.
     */
    @Test
    public void savingStoresTheTrainingUnderItsNameOrTheNextDefaultName() {
        tap(1, 0);
        tap(0, 0);
        pressFab().getActionButton(DialogAction.NEGATIVE).performClick();
        MaterialDialog nameDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        nameDialog.getInputEditText().setText("Morning");
        nameDialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Arrays.asList(firstId + 1, firstId), startedTraining().getExerciseIds());

        pressFab().getActionButton(DialogAction.NEGATIVE).performClick();
        nameDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        nameDialog.getInputEditText().setText("");
        nameDialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertNotNull(startedTraining());

        Cursor saved = DatabaseHelper.getInstance(activity).getWritableDatabase().rawQuery(
                "SELECT name, type, preview, configuration FROM custom_trainings_config ORDER BY rowid", null);
        assertEquals(2, saved.getCount());
        String defaultName = activity.getString(R.string.custom_training_default_name) + " 1";
        for (String name : new String[]{"Morning", defaultName}) {
            saved.moveToNext();
            assertEquals(name, saved.getString(0));
            assertEquals(type, saved.getInt(1));
            assertEquals(firstPreview, saved.getInt(2));
            TrainingDay stored = new Gson().fromJson(saved.getString(3), TrainingDay.class);
            assertEquals(Arrays.asList(firstId + 1, firstId), stored.getExerciseIds());
            assertEquals(Arrays.asList(20, 20), stored.getExerciseCounts());
        }
        saved.close();
    }

    /**
     * advance(1) lets the snackbar post to the window. The same select-more string is expected for
     * all three pickers, and the saved-trainings intent carries this picker's type.
     */
    @Test
    public void fabWithoutSelectionHintsAndSavedButtonOpensTheList() {
        pressFab();
        AppTestSupport.advance(1);
        TextView hint = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.exercises_abs_select_more), hint.getText().toString());

        activity.findViewById(R.id.button_saved_trainings).performClick();
        Intent saved = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainingSavedActivity.class.getName(), saved.getComponent().getClassName());
        assertEquals(type, saved.getIntExtra("type", 0));

        // Back and up go to the parent that the manifest names (Robolectric does not carry out navigateUpTo).
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    /**
     * Trace: rows 0, 1 and 2 are selected and row 2 goes up to 21. Twenty minus taps on row 0 stop
     * at 1. Deselecting and reselecting row 1 moves it to the end at count 20 again, and
     * deselecting row 0 removes its id together with its count, which leaves [firstId+2,
     * firstId+1] with [21, 20].
     */
    @Test
    public void minusStopsAtOneAndDeselectKeepsIdsAndCountsAligned() {
        tap(0, 0);
        tap(1, 0);
        tap(2, 0);
        tap(2, R.id.button_exercise_selected_plus);
        for (int i = 0; i < 20; i++) tap(0, R.id.button_exercise_selected_minus);
        assertEquals("1", count(0));
        tap(1, 0);
        tap(1, 0);
        tap(0, 0);

        pressFab().getActionButton(DialogAction.POSITIVE).performClick();
        TrainingDay training = startedTraining();
        assertEquals(Arrays.asList(firstId + 2, firstId + 1), training.getExerciseIds());
        assertEquals(Arrays.asList(21, 20), training.getExerciseCounts());
    }
}
