/*
 * Screen that lists fifteen dumbbell exercises and lets the user build a workout from them.
 * initData builds three parallel lists (names, descriptions and preview drawables) and an empty
 * TrainingDay. The adapter shows those lists and reports taps back through
 * ExerciseCounterListener, which keeps the TrainingDay's id and count lists in step. The floating
 * button opens a dialog that either starts the training or first saves it as a JSON row in SQLite.
 * Going back, opening saved trainings and starting a training may each show an interstitial first;
 * pendingAction records which of these was chosen, and the ad's close callback carries it out.
 */
package com.jaldarel.workoutformen.exercises_dumbbell;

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
import com.jaldarel.workoutformen.training.TrainingActivity;
import com.jaldarel.workoutformen.training.TrainingDay;
import com.jaldarel.workoutformen.training_saved.TrainingSavedActivity;
import com.jaldarel.workoutformen.utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class ExercisesDumbbellActivity extends AppCompatActivity implements ExercisesDumbbellAdapter.ExerciseCounterListener {
    //Views
    private RecyclerView recyclerView;

    //Data
    private TrainingDay training;
    private ExercisesDumbbellAdapter adapter;
    /**
     * Parallel lists: index i in each describes the same exercise, which is row position i in the
     * adapter.
     */
    private ArrayList<String> exerciseNames;
    private ArrayList<String> exerciseDescriptions;
    private ArrayList<Integer> previewImages;
    /**
     * Drawable id stored as the preview of a saved training; kept current by onExerciseToggled.
     */
    private int selectedPreview;
    private SharedPreferences preferences;

    //Ads
    private InterstitialAd interstitialAd;
    static final private int BACK = 0; //Indicates that interstitial was opened after clicking on back button
    static final private int TO_SAVED_TRAINING = 1; //Indicates that interstitial was opened after clicking on saved trainings button
    static final private int TO_TRAINING = 2; //Indicates that interstitial was opened after clicking on start training button
    /**
     * Holds BACK, TO_SAVED_TRAINING or TO_TRAINING. It must be set before interstitialAd.show(),
     * because onAdClosed reads it to decide where to navigate.
     */
    private int pendingAction;
    private boolean adShowed = false; //True once the ad was shown before opening saved trainings

    //Main

    private void initData() {
        //Exercises name list
        exerciseNames = new ArrayList<>(
                Arrays.asList(
                        getString(R.string.exercise_dumbbell_name_1),
                        getString(R.string.exercise_dumbbell_name_2),
                        getString(R.string.exercise_dumbbell_name_3),
                        getString(R.string.exercise_dumbbell_name_4),
                        getString(R.string.exercise_dumbbell_name_5),
                        getString(R.string.exercise_dumbbell_name_6),
                        getString(R.string.exercise_dumbbell_name_7),
                        getString(R.string.exercise_dumbbell_name_8),
                        getString(R.string.exercise_dumbbell_name_9),
                        getString(R.string.exercise_dumbbell_name_10),
                        getString(R.string.exercise_dumbbell_name_11),
                        getString(R.string.exercise_dumbbell_name_12),
                        getString(R.string.exercise_dumbbell_name_13),
                        getString(R.string.exercise_dumbbell_name_14),
                        getString(R.string.exercise_dumbbell_name_15)
                )
        );

        //Exercises descriptions list
        exerciseDescriptions = new ArrayList<>(
                Arrays.asList(
                        getString(R.string.exercise_dumbbell_description_1),
                        getString(R.string.exercise_dumbbell_description_2),
                        getString(R.string.exercise_dumbbell_description_3),
                        getString(R.string.exercise_dumbbell_description_4),
                        getString(R.string.exercise_dumbbell_description_5),
                        getString(R.string.exercise_dumbbell_description_6),
                        getString(R.string.exercise_dumbbell_description_7),
                        getString(R.string.exercise_dumbbell_description_8),
                        getString(R.string.exercise_dumbbell_description_9),
                        getString(R.string.exercise_dumbbell_description_10),
                        getString(R.string.exercise_dumbbell_description_11),
                        getString(R.string.exercise_dumbbell_description_12),
                        getString(R.string.exercise_dumbbell_description_13),
                        getString(R.string.exercise_dumbbell_description_14),
                        getString(R.string.exercise_dumbbell_description_15)
                )
        );

        //Exercises preview image id list
        previewImages = new ArrayList<>(
                Arrays.asList(
                        R.drawable.preview_dumbbell_1,
                        R.drawable.preview_dumbbell_2,
                        R.drawable.preview_dumbbell_3,
                        R.drawable.preview_dumbbell_4,
                        R.drawable.preview_dumbbell_5,
                        R.drawable.preview_dumbbell_6,
                        R.drawable.preview_dumbbell_7,
                        R.drawable.preview_dumbbell_8,
                        R.drawable.preview_dumbbell_9,
                        R.drawable.preview_dumbbell_10,
                        R.drawable.preview_dumbbell_11,
                        R.drawable.preview_dumbbell_12,
                        R.drawable.preview_dumbbell_13,
                        R.drawable.preview_dumbbell_14,
                        R.drawable.preview_dumbbell_15
                )
        );

        //Empty training
        training = new TrainingDay();
        // The two lists are parallel: the count at index i belongs to the id at index i, in the
        // order the exercises were selected.
        training.setExerciseIds(new ArrayList<Integer>()); //Selected exercises id
        training.setExerciseCounts(new ArrayList<Integer>()); //Selected exercises counts
        // Read by askTrainingName for the default-name counter.
        preferences = PreferenceManager.getDefaultSharedPreferences(this); //App preferences

    }

    private void initViews() {
        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar_exercises_dumbbell);
        setSupportActionBar(toolbar);
        // An empty action bar title and a disabled collapsing title keep both toolbars free of
        // text.
        getSupportActionBar().setTitle("");

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar_layout_exercises_dumbbell);
        collapsingToolbarLayout.setTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //RecyclerView
        recyclerView = findViewById(R.id.recycler_view_exercises_dumbbell);

        //FAB
        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting or saving needs at least one selected exercise; with none selected, a
                // snackbar asks for more instead.
                if (training.getExerciseIds().size() > 0) {
                    showTrainingDoneDialog();
                } else {
                    Snackbar.make(view, getString(R.string.exercises_abs_select_more), Snackbar.LENGTH_LONG)
                            .show();
                }
            }
        });

        //Status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Transparent status and navigation bars
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The flag added above is what lets these status and navigation bar colors take
            // effect.
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * When the isPurchased preference is true, the ad object is still created but no ad unit is
     * set and no ad is requested. The isLoaded checks elsewhere then take the direct navigation
     * path.
     */
    private void loadInterstitialAd() {
        boolean isPurchased = (preferences = PreferenceManager.getDefaultSharedPreferences(this)).getBoolean("isPurchased", false);
        interstitialAd = new InterstitialAd(this);
        if (!isPurchased) {
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                    // The caller set pendingAction just before show(), so closing the ad resumes
                    // the navigation it interrupted.
                    switch (pendingAction) {
                        case BACK:
                            NavUtils.navigateUpFromSameTask(ExercisesDumbbellActivity.this);
                            break;

                        case TO_SAVED_TRAINING:
                            openSavedTrainings();
                            break;

                        case TO_TRAINING:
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
     * pendingAction is set first so that onAdClosed starts the training once the ad is dismissed;
     * with no ad loaded, the training starts at once.
     */
    private void showAdThenTraining() {
        pendingAction = TO_TRAINING;
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            //If ad isn't loaded we will show next activity
            startTraining();
        }
    }

    /**
     * Passes the mode string and the whole TrainingDay, ids together with their parallel counts,
     * to TrainingActivity.
     */
    private void startTraining() {
        Intent intent = new Intent(ExercisesDumbbellActivity.this, TrainingActivity.class);
        intent.putExtra("training_mode", "dumbbell");
        intent.putExtra("training_model", training);
        startActivity(intent);
    }

    /**
     * Serializes the current TrainingDay with Gson and inserts one row holding the name, type 3,
     * the preview id and the JSON. openSavedTrainings passes the same type 3.
     */
    private void saveCustomTraining(String customName) {
        Gson gson = new Gson();
        String jsonData = gson.toJson(training);

        ContentValues contentValues = new ContentValues();
        contentValues.put("name", customName);
        contentValues.put("type", 3);
        // This is the preview of the last selected exercise still chosen, not necessarily the first
        // one in the list.
        contentValues.put("preview", selectedPreview);
        contentValues.put("configuration", jsonData);

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // The helper's table setup runs on the same database handle before the insert.
        databaseHelper.createCustomTrainingsTable(db);

        db.insert("custom_trainings_config", null, contentValues);
    }

    //Training start dialogs
    public void showTrainingDoneDialog() {
        MaterialDialog.Builder savingDialog = new MaterialDialog.Builder(this);
        savingDialog.title(R.string.custom_training_done_title);
        savingDialog.content(R.string.custom_training_done_content);
        savingDialog.positiveText(R.string.custom_training_done_positive);
        savingDialog.negativeText(R.string.custom_training_done_negative);
        savingDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                showAdThenTraining();
            }
        });
        savingDialog.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                askTrainingName();
            }
        });
        savingDialog.show();
    }

    public void askTrainingName() {
            MaterialDialog.Builder askNameDialog = new MaterialDialog.Builder(this);
            askNameDialog.title(R.string.custom_training_save_title);
            askNameDialog.positiveText(R.string.custom_training_done_negative);
            askNameDialog.negativeText(R.string.custom_training_save_negative);
            askNameDialog.inputType(InputType.TYPE_CLASS_TEXT);
            askNameDialog.input("", "", new MaterialDialog.InputCallback() {
                @Override
                public void onInput(MaterialDialog dialog, CharSequence input) {
                    // A blank name gets the default name plus a stored counter. For example, with
                    // 2 stored, the next unnamed training is saved as the default name followed by
                    // " 3", and 3 is written back.
                    if (!input.toString().equals("")) {
                        saveCustomTraining(input.toString());
                    } else {
                        int trainingCounter = preferences.getInt("custom_training_counter", 0);
                        trainingCounter += 1;
                        saveCustomTraining(getString(R.string.custom_training_default_name) + " " + Integer.toString(trainingCounter));
                        preferences.edit().putInt("custom_training_counter", trainingCounter).apply();
                    }
                    // Whether or not a name was typed, saving is followed by the same
                    // ad-then-start path as the positive button.
                    showAdThenTraining();
                }
            });
        askNameDialog.show();
    }

    //Callbacks
    public void openSavedTrainings() {
        Intent intent = new Intent(ExercisesDumbbellActivity.this, TrainingSavedActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("is_ad_showed", adShowed);
        startActivity(intent);
    }

    @Override
    public void onExerciseToggled(int position, int defaultCount) {
        // Row positions 0..14 map to exercise ids 16..30. Subtracting 16 maps an id back to its
        // previewImages index.
        int exerciseId = position + 16;

        if (training.getExerciseIds().contains(exerciseId)) { //Unselect exercise
            // The count is removed first, while indexOf on the ids can still find the entry.
            // indexOf returns an int, so remove(int) removes by index, not by value.
            training.getExerciseCounts().remove(training.getExerciseIds().indexOf(exerciseId));
            training.getExerciseIds().remove(training.getExerciseIds().indexOf(exerciseId));
            // For example, select rows 2 then 5 and unselect 5: the preview becomes
            // previewImages.get(2). If no selection remains, the old value stays, but the FAB
            // refuses to continue with no selection.
            if (!training.getExerciseIds().isEmpty()) selectedPreview = previewImages.get(training.getExerciseIds().get(training.getExerciseIds().size() - 1) - 16);
        } else { //Select exercise
            training.getExerciseIds().add(exerciseId);
            training.getExerciseCounts().add(defaultCount);
            // The preview is that of the last exercise selected; unselecting it falls back to the
            // one selected before.
            selectedPreview = previewImages.get(position);
        }
    }

    @Override
    public void onCountChanged(int position, int difference) {
        int exerciseId = position + 16;
        // Adds the adapter's difference (+1 or -1) to the count stored at the same index as this
        // exercise's id.
        int count = training.getExerciseCounts().get(training.getExerciseIds().indexOf(exerciseId));
        training.getExerciseCounts().set(training.getExerciseIds().indexOf(exerciseId), count + difference);
    }

    //Basic activity callbacks

    @Override
    public void onBackPressed() {
        // BACK is recorded so that closing the ad navigates up; with no ad loaded, navigation
        // happens at once.
        pendingAction = BACK;
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            NavUtils.navigateUpFromSameTask(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecercises_dumbbell);
        // initViews runs first so that recyclerView is found before the adapter is attached below.
        // initData must run before the adapter is built, because it creates the lists passed to
        // it.
        initViews();
        initData();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ExercisesDumbbellAdapter(this, exerciseNames, previewImages, exerciseDescriptions);
        recyclerView.setAdapter(adapter);
        // Until the listener is set, the adapter ignores every row tap.
        adapter.setListener(this);
        loadInterstitialAd();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow is routed through onBackPressed so it gets the same interstitial handling
        // as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * adShowed becomes true only on the ad path; openSavedTrainings, run from onAdClosed, then
     * passes it on.
     */
    public void onSavedTrainingsClicked(View view) {
        if (interstitialAd.isLoaded()) {
            pendingAction = TO_SAVED_TRAINING;
            interstitialAd.show();
            adShowed = true;
        } else {
            openSavedTrainings();
        }
    }

}
