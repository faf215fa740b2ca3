/*
 * Lets the user pick upper-body exercises and set a count for each, then start a training with
 * them directly, or save them as a named custom training and then start it. ExerciseAdapter
 * callbacks build a TrainingDay whose exercise id list and count list stay index-aligned, with
 * each id equal to its row position plus 9. Leaving the screen, opening saved trainings and
 * starting a training may each be preceded by an interstitial ad. In that case pendingAction
 * records which of the three onAdClosed should run. onCreate builds the data before the adapter
 * and loads the ad last.
 */
package com.jaldarel.workoutformen.exercises_upper;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.jaldarel.workoutformen.R;
import com.jaldarel.workoutformen.exercises_upper.ExerciseAdapter.ExerciseListener;
import com.jaldarel.workoutformen.training.TrainingActivity;
import com.jaldarel.workoutformen.training.TrainingDay;
import com.jaldarel.workoutformen.training_saved.TrainingSavedActivity;
import com.jaldarel.workoutformen.utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class ExercisesUpperActivity extends AppCompatActivity implements ExerciseListener {
    RecyclerView recyclerView;
    ExerciseAdapter adapter;
    ArrayList<String> exerciseNames;
    ArrayList<String> exerciseDescriptions;
    ArrayList<Integer> exercisePreviews;
    /**
     * Preview of the last exercise still selected, stored with a saved training. Saving needs at
     * least one selection, so it is always set by then.
     */
    private int selectedPreview;
    /**
     * Exercise ids and counts chosen so far, kept aligned so that the count at index i belongs to
     * the id at index i. It is written as JSON when saved and passed to TrainingActivity when a
     * training starts.
     */
    TrainingDay training;
    private SharedPreferences preferences;

    // What to do once the interstitial closes: 0 leave, 1 open saved trainings, 2 start training
    private int pendingAction;
    InterstitialAd interstitialAd;
    /**
     * Set when an interstitial is shown from onSavedTrainingsClicked, and passed on to
     * TrainingSavedActivity.
     */
    private boolean adShown = false;

    /**
     * Names, descriptions and previews are listed in the same order, so index i of each list
     * describes adapter row i. The TrainingDay starts with empty mutable lists that the listener
     * callbacks fill.
     */
    private void initData() {
        exerciseNames = new ArrayList<>(Arrays.asList(getString(R.string.exercise_upper_name_1),
                getString(R.string.exercise_upper_name_2),
                getString(R.string.exercise_upper_name_3),
                getString(R.string.exercise_upper_name_4),
                getString(R.string.exercise_upper_name_5),
                getString(R.string.exercise_upper_name_6),
                getString(R.string.exercise_upper_name_7)));
        exerciseDescriptions = new ArrayList<>(Arrays.asList(getString(R.string.exercise_upper_description_1),
                getString(R.string.exercise_upper_description_2),
                getString(R.string.exercise_upper_description_3),
                getString(R.string.exercise_upper_description_4),
                getString(R.string.exercise_upper_description_5),
                getString(R.string.exercise_upper_description_6),
                getString(R.string.exercise_upper_description_7)));
        exercisePreviews = new ArrayList<>(Arrays.asList(R.drawable.preview_upper_1,
                R.drawable.preview_upper_2,
                R.drawable.preview_upper_3,
                R.drawable.preview_upper_4,
                R.drawable.preview_upper_5,
                R.drawable.preview_upper_6,
                R.drawable.preview_upper_7));

        training = new TrainingDay();
        training.setExerciseIds(new ArrayList<Integer>());
        training.setExerciseCounts(new ArrayList<Integer>());

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * The floating button reads training only when clicked, so it can be wired here before
     * initData creates training.
     */
    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar_exercises_upper);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar_layout_exercises_upper);
        collapsingToolbarLayout.setTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recycler_view_exercises_upper);
        FloatingActionButton fab = findViewById(R.id.fab_exercise_upper);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least one selected exercise is needed to continue; with none, a snackbar asks
                // for more.
                if (training.getExerciseIds().size() > 0) {
                    showTrainingDoneDialog();
                } else {
                    Snackbar.make(view, getString(R.string.exercises_abs_select_more), Snackbar.LENGTH_LONG).show();
                }
            }
        });

        // From Lollipop on, the window draws its own system bar backgrounds, and both the status
        // bar and the navigation bar are made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * Records that the training should start once the ad closes. Without a loaded ad it starts at
     * once, so either path starts it once.
     */
    private void showAdThenStartTraining() {
        pendingAction = 2;

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            startTraining();
        }
    }

    /**
     * When the isPurchased preference is true, no ad unit or listener is set and nothing is
     * requested. isLoaded then stays false, and every caller takes its direct path.
     */
    private void loadAd() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isPurchased = preferences.getBoolean("isPurchased", false);

        interstitialAd = new InterstitialAd(this);

        if (!isPurchased) {
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                    // Runs the action stored just before show(). Value 0 comes from onBackPressed,
                    // 1 from onSavedTrainingsClicked and 2 from showAdThenStartTraining.
                    switch (pendingAction) {
                        case 0:
                            NavUtils.navigateUpFromSameTask(ExercisesUpperActivity.this);
                            break;
                        case 1:
                            openSavedTrainings();
                            break;
                        case 2:
                            startTraining();
                            break;
                    }
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Inserts one row into custom_trainings_config with type 2, the same value openSavedTrainings
     * passes as its type extra. The row's preview is the image of the last still-selected
     * exercise, and its configuration is the whole TrainingDay serialised by Gson.
     */
    private void saveCustomTraining(String name) {
        Gson gson = new Gson();

        ContentValues trainingContentValues = new ContentValues();
        trainingContentValues.put("name", name);
        trainingContentValues.put("type", 2);
        trainingContentValues.put("preview", selectedPreview);
        trainingContentValues.put("configuration", gson.toJson(training));

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        databaseHelper.createCustomTrainingsTable(db);

        db.insert("custom_trainings_config", null, trainingContentValues);
    }

    /**
     * Hands the current training to TrainingActivity with mode "upper". Putting it in the intent
     * as an object requires TrainingDay to be Serializable or Parcelable.
     */
    private void startTraining() {
        Intent trainingIntent = new Intent(this, TrainingActivity.class);
        trainingIntent.putExtra("training_mode", "upper");
        trainingIntent.putExtra("training_model", training);
        startActivity(trainingIntent);
    }

    /**
     * is_ad_showed tells the next screen whether an interstitial was shown from here.
     */
    public void openSavedTrainings() {
        Intent savedTrainingsIntent = new Intent(this, TrainingSavedActivity.class);
        savedTrainingsIntent.putExtra("type", 2);
        savedTrainingsIntent.putExtra("is_ad_showed", adShown);
        startActivity(savedTrainingsIntent);
    }

    public void showTrainingDoneDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.custom_training_done_title);
        builder.content(R.string.custom_training_done_content);
        builder.positiveText(R.string.custom_training_done_positive);
        builder.negativeText(R.string.custom_training_done_negative);
        // Positive starts the training right away. Negative goes through the save dialog, which
        // also starts the training after saving.
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                showAdThenStartTraining();
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                showSaveTrainingDialog();
            }
        });
        builder.show();
    }

    public void showSaveTrainingDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.custom_training_save_title);
        builder.positiveText(R.string.custom_training_done_negative);
        builder.negativeText(R.string.custom_training_save_negative);
        builder.inputType(InputType.TYPE_CLASS_TEXT);

        builder.input("", "", new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
                // An empty name falls back to the default name plus a running number from
                // preferences. With custom_training_counter at 0, the training is saved as the
                // default name followed by " 1" and the counter becomes 1.
                if (!input.toString().equals("")) {
                    saveCustomTraining(input.toString());
                } else {
                    int trainingCounter = preferences.getInt("custom_training_counter", 0);
                    trainingCounter++;

                    saveCustomTraining(getString(R.string.custom_training_default_name) + " " + Integer.toString(trainingCounter));

                    // The counter is stored after the save, so the next unnamed training gets the
                    // next number.
                    preferences.edit().putInt("custom_training_counter", trainingCounter).apply();
                }

                // Named and unnamed saves both go on to start the training.
                showAdThenStartTraining();
            }
        });
        builder.show();
    }

    @Override
    public void onCountChanged(int position, int difference) {
        // Exercise ids of this group start after an offset of 9
        int actualPosition = position + 9;

        // Finds the exercise's index in the id list and updates the count at the same index. Row 2
        // is id 11; if ids are [9, 11], its count sits at index 1, and +1 turns 20 into 21. This
        // relies on the id already being in the list, as it is for a selected row.
        int count = training.getExerciseCounts().get(training.getExerciseIds().indexOf(actualPosition));
        training.getExerciseCounts().set(training.getExerciseIds().indexOf(actualPosition), count + difference);
    }

    @Override
    public void onSelectionToggled(int position, int count) {
        int actualPosition = position + 9;
        if (training.getExerciseIds().contains(actualPosition)) {
            // The count is removed first because its index comes from indexOf on the id list;
            // removing the id first would lose that index. Both calls pass an int index, so they
            // remove by position, not by value.
            training.getExerciseCounts().remove(training.getExerciseIds().indexOf(actualPosition));
            training.getExerciseIds().remove(training.getExerciseIds().indexOf(actualPosition));
            // When ids remain, the preview follows the last one. For example, ids [9, 12] losing
            // 12 leave 9, and 9 minus 9 gives row 0's preview.
            if (!training.getExerciseIds().isEmpty()) selectedPreview = exercisePreviews.get(training.getExerciseIds().get(training.getExerciseIds().size() - 1) - 9);
        } else {
            // Appends to both lists at once, keeping them aligned, and makes this exercise's image
            // the preview.
            training.getExerciseIds().add(actualPosition);
            training.getExerciseCounts().add(count);

            selectedPreview = exercisePreviews.get(position);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving goes through the ad when one is loaded, and onAdClosed then navigates up.
        pendingAction = 0;

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            NavUtils.navigateUpFromSameTask(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercises_upper);
        setupViews();
        initData();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter takes the lists built by initData, so initData must run first. The listener
        // is set before any row can be clicked.
        adapter = new ExerciseAdapter(this, exerciseNames, exercisePreviews, exerciseDescriptions);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);

        // interstitialAd is created only here, so every method that reads it depends on onCreate
        // having run.
        loadAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it gets the same ad handling as
        // the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * pendingAction and adShown are set only when the ad is actually shown. Otherwise the saved
     * list opens at once and adShown keeps its value.
     */
    public void onSavedTrainingsClicked(View view) {
        if (interstitialAd.isLoaded()) {
            pendingAction = 1;
            interstitialAd.show();
            adShown = true;
        } else {
            openSavedTrainings();
        }
    }
}
