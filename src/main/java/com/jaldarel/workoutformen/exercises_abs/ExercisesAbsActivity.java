/*
 * Shows eight fixed abs exercises in a list and lets the user pick some with repetition counts,
 * then start the training or save it first. The adapter reports each tap back through
 * SelectionListener, and this class mirrors the choices into one TrainingDay, kept as parallel id
 * and count lists. The done button opens a dialog leading either to the training screen or to a
 * name dialog that writes the TrainingDay as JSON into the custom_trainings_config table. Back, up
 * and saved-trainings navigation, and starting a training, first show an interstitial when one is
 * loaded. pendingAction records which step onAdClosed must then carry out.
 */
package com.jaldarel.workoutformen.exercises_abs;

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

public class ExercisesAbsActivity extends AppCompatActivity
    implements ExercisesAdapter.SelectionListener {

    /**
     * Names, descriptions and previews are parallel lists: index i of each belongs to adapter row
     * i and to exercise id i + 1.
     */
    private ArrayList<String> exerciseNames;
    private ArrayList<String> exerciseDescriptions;
    private ArrayList<Integer> previewImages;

    private RecyclerView recyclerView;
    private ExercisesAdapter adapter;
    /**
     * The selection being built. Its exerciseIds and exerciseCounts lists stay parallel, in the
     * order the exercises were picked, and hold 1-based ids, so row position 0 is id 1.
     */
    private TrainingDay training;

    private InterstitialAd interstitialAd;
    // What to do once the interstitial is closed: 0 = go back, 1 = saved trainings, 2 = start training
    private int pendingAction;

    /**
     * Preview of the last exercise still selected.
     */
    private int selectedPreview;

    private SharedPreferences preferences;

    /**
     * Set only when the interstitial is shown from the saved-trainings button, and passed on as
     * the is_ad_showed extra.
     */
    private boolean adShown = false;

    /**
     * Has to run before onCreate builds the adapter, because the adapter takes these lists. The
     * fab click also reads training.
     */
    private void initData() {
        exerciseNames = new ArrayList<>(Arrays.asList(
                getString(R.string.exercise_abs_name_1),
                getString(R.string.exercise_abs_name_2),
                getString(R.string.exercise_abs_name_3),
                getString(R.string.exercise_abs_name_4),
                getString(R.string.exercise_abs_name_5),
                getString(R.string.exercise_abs_name_6),
                getString(R.string.exercise_abs_name_7),
                getString(R.string.exercise_abs_name_8)));

        exerciseDescriptions = new ArrayList<>(Arrays.asList(
                getString(R.string.exercise_abs_description_1),
                getString(R.string.exercise_abs_description_2),
                getString(R.string.exercise_abs_description_3),
                getString(R.string.exercise_abs_description_4),
                getString(R.string.exercise_abs_description_5),
                getString(R.string.exercise_abs_description_6),
                getString(R.string.exercise_abs_description_7),
                getString(R.string.exercise_abs_description_8)));

        previewImages = new ArrayList<>(Arrays.asList(
                R.drawable.preview_abs_1,
                R.drawable.preview_abs_2,
                R.drawable.preview_abs_3,
                R.drawable.preview_abs_4,
                R.drawable.preview_abs_5,
                R.drawable.preview_abs_6,
                R.drawable.preview_abs_7,
                R.drawable.preview_abs_8));

        training = new TrainingDay();
        // Both lists start empty so the first toggle can add to them directly.
        training.setExerciseIds(new ArrayList<Integer>());
        training.setExerciseCounts(new ArrayList<Integer>());

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar_exercises_abs);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        CollapsingToolbarLayout collapsingToolbar =
                findViewById(R.id.collapsing_toolbar_layout_exercises_abs);
        collapsingToolbar.setTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recycler_view_exercises_abs);


        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A training needs at least one selected exercise. Otherwise only a snackbar is
                // shown.
                if (training.getExerciseIds().size() > 0) {
                    showDoneDialog();
                } else {
                    Snackbar.make(view, getString(R.string.exercises_abs_select_more), Snackbar.LENGTH_LONG)
                            .show();
                }
            }
        });

        // On Lollipop and later the app draws behind transparent status and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * pendingAction is set before the check, so that onAdClosed starts the training once a shown
     * ad is dismissed. With no ad loaded, the training starts at once.
     */
    private void showAdAndStartTraining() {
        pendingAction = 2;
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            startTrainingActivity();
        }
    }

    /**
     * When the stored isPurchased flag is true, no ad unit is set and no ad is requested. isLoaded
     * then stays false, and every navigation method takes its direct path.
     */
    private void loadAds() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean removeAds = preferences.getBoolean("isPurchased", false);

        interstitialAd = new InterstitialAd(this);
        if (!removeAds) {
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Completes the step that was deferred while the ad was on screen: 0 goes up,
                    // 1 opens saved trainings, 2 starts the training.
                    switch (pendingAction) {
                        case 0:
                            NavUtils.navigateUpFromSameTask(ExercisesAbsActivity.this);
                            break;
                        case 1:
                            openSavedTrainings();
                            break;
                        case 2:
                            startTrainingActivity();
                            break;
                    }
                }

                @Override
                public void onAdLoaded() {
                }
            });

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Stores one row: the name, type 1, the preview of the most recently selected exercise, and
     * the full TrainingDay serialized by Gson as the configuration column.
     */
    private void saveTraining(String name) {
        Gson gson = new Gson();

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("type", 1);
        values.put("preview", selectedPreview);
        values.put("configuration", gson.toJson(training));

        DatabaseHelper helper = DatabaseHelper.getInstance(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Called on every save, before the insert, so the table is in place the first time a
        // training is saved.
        helper.createCustomTrainingsTable(db);

        db.insert("custom_trainings_config", null, values);
    }

    private void startTrainingActivity() {
        Intent intent = new Intent(this, TrainingActivity.class);
        intent.putExtra("training_mode", "abs");
        intent.putExtra("training_model", training);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecercises_abs);

        // initViews has to come first because it looks up recyclerView, which is configured just
        // below.
        initViews();
        initData();

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter receives the same list objects that initData built, so positions on both
        // sides refer to the same exercises.
        adapter = new ExercisesAdapter(this, exerciseNames, previewImages, exerciseDescriptions);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);

        loadAds();
    }

    /**
     * Passes type 1, the same type value that saveTraining writes, along with whether an ad was
     * already shown here.
     */
    public void openSavedTrainings() {
        Intent intent = new Intent(this, TrainingSavedActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("is_ad_showed", adShown);
        startActivity(intent);
    }

    /**
     * pendingAction and adShown change only when the ad is actually shown. Otherwise the saved
     * trainings open directly.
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

    @Override
    public void onBackPressed() {
        pendingAction = 0;
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            NavUtils.navigateUpFromSameTask(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemToggled(int position, int count) {
        int ord = position + 1;
        if (training.getExerciseIds().contains(ord)) {
            // The count is removed first, while indexOf still finds the id. Removing the id first
            // would lose the index that both parallel lists share.
            training.getExerciseCounts().remove(training.getExerciseIds().indexOf(ord));
            training.getExerciseIds().remove(training.getExerciseIds().indexOf(ord));
            // Falls back to the preview of the last id still selected. Example: ids [1, 4],
            // deselect 4, leaving [1], so previewImages.get(0). If nothing is left,
            // selectedPreview keeps its old value.
            if (!training.getExerciseIds().isEmpty()) selectedPreview = previewImages.get(training.getExerciseIds().get(training.getExerciseIds().size() - 1) - 1);
        } else {
            training.getExerciseIds().add(ord);
            training.getExerciseCounts().add(count);

            // A new selection always becomes the current preview.
            selectedPreview = previewImages.get(position);
        }
    }

    @Override
    public void onCountChanged(int position, int delta) {
        int ord = position + 1;
        int c = training.getExerciseCounts().get(training.getExerciseIds().indexOf(ord));
        training.getExerciseCounts().set(training.getExerciseIds().indexOf(ord), c + delta);
    }

    /**
     * Positive starts the training, through the interstitial when one is loaded. Negative asks for
     * a name and saves the training before starting it.
     */
    public void showDoneDialog() {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog
                .title(R.string.custom_training_done_title)
                .content(R.string.custom_training_done_content)
                .positiveText(R.string.custom_training_done_positive)
                .negativeText(R.string.custom_training_done_negative)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        showAdAndStartTraining();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        showSaveDialog();
                    }
                })
                .show();
    }

    public void showSaveDialog() {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog
                .title(R.string.custom_training_save_title)
                .positiveText(R.string.custom_training_done_negative)
                .negativeText(R.string.custom_training_save_negative)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // An empty name is replaced by the default name and a running number
                        // stored in preferences. Example: a stored counter of 2 gives the name
                        // default plus " 3" and stores 3.
                        if (!input.toString().equals("")) {
                            saveTraining(input.toString());
                        } else {
                            int counter = preferences.getInt("custom_training_counter", 0);
                            counter++;
                            saveTraining(getString(R.string.custom_training_default_name) + " " + Integer.toString(counter));
                            preferences.edit().putInt("custom_training_counter", counter).apply();
                        }

                        // The training starts after the save, whichever name was used.
                        showAdAndStartTraining();
                    }
                })
                .show();
    }
}
