/*
 * Lists the saved custom trainings of one training type and lets the user delete or open them.
 * onCreate runs setupToolbar (which also finds the RecyclerView), then readIntentExtras (which
 * opens the database and reads the type), then loadSavedTrainings, which needs both. Four parallel
 * lists are filled row by row. The adapter removes from names and previews, while onItemRemoved
 * removes the same index from the other two. Opening a training parses its JSON configuration into
 * a TrainingDay and starts TrainingActivity, either at once or after an interstitial ad closes.
 */
package com.jaldarel.workoutformen.training_saved;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.jaldarel.workoutformen.R;
import com.jaldarel.workoutformen.training.TrainingActivity;
import com.jaldarel.workoutformen.training.TrainingDay;
import com.jaldarel.workoutformen.utils.DatabaseHelper;

import java.util.ArrayList;

public class TrainingSavedActivity extends AppCompatActivity implements SavedTrainingsAdapter.ItemActionListener {

    //Database Vars
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    private RecyclerView recyclerView;
    private SavedTrainingsAdapter adapter;
    /**
     * names and previews are the same list objects the adapter reads; configurations and
     * trainingTypes live only here, and index i in all four describes the same database row.
     */
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<Integer> previews = new ArrayList<>();
    private ArrayList<String> configurations = new ArrayList<>();
    private ArrayList<Integer> trainingTypes = new ArrayList<>();
    /**
     * Taken from the "is_ad_showed" extra; when true, no ad is requested, so clicks open trainings
     * directly.
     */
    private boolean adShown = false;

    private int trainingType;
    private String trainingMode;
    /**
     * Kept in a field because the ad listener's onAdClosed() starts it after the ad, outside onItemClicked.
     */
    private Intent pendingIntent;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_saved);
        // Must run before the RecyclerView is configured, because it is the step that assigns
        // recyclerView.
        setupToolbar();
        // Must precede loadSavedTrainings, which uses the database and trainingType set here.
        readIntentExtras();
        loadSavedTrainings();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(TrainingSavedActivity.this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SavedTrainingsAdapter(names, previews);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        setupAds();
    }

    private void loadSavedTrainings(){
        // Uses CREATE TABLE IF NOT EXISTS, so the query below cannot fail on a missing table.
        dbHelper.createCustomTrainingsTable(database);
        Cursor cursor = database.query("custom_trainings_config", null, null, null, null, null, null);
        // On an empty table moveToFirst returns false, and all lists stay empty.
        if (cursor.moveToFirst()){
            int nameIndex = cursor.getColumnIndex("name");
            int previewIndex = cursor.getColumnIndex("preview");
            int typeIndex = cursor.getColumnIndex("type");
            int configurationIndex = cursor.getColumnIndex("configuration");

            do {
                // Keeps only rows of the requested type; for example, with trainingType 2, rows
                // whose type column is 1 or 3 are skipped.
                if (cursor.getInt(typeIndex) == trainingType) {
                    names.add(cursor.getString(nameIndex));
                    previews.add(cursor.getInt(previewIndex));
                    trainingTypes.add(cursor.getInt(typeIndex));
                    configurations.add(cursor.getString(configurationIndex));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    private void readIntentExtras() {
        dbHelper = DatabaseHelper.getInstance(this);
        database = dbHelper.getWritableDatabase();

        Intent intent = getIntent();
        // A missing extra defaults to 1, which maps to "abs" below.
        trainingType = intent.getIntExtra("type", 1);
        adShown = intent.getBooleanExtra("is_ad_showed", false);

        // Any other value leaves trainingMode null, and that null is passed on to
        // TrainingActivity.
        switch (trainingType) {
            case 1:
                trainingMode = "abs";
                break;
            case 2:
                trainingMode = "upper";
                break;
            case 3:
                trainingMode = "dumbbell";
                break;
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_training_saved);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_trainig_saved);
    }

    private void setupAds(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TrainingSavedActivity.this);
        // When purchased, the ad object is still created but never loaded, so isLoaded() in
        // onItemClicked is false and trainings start directly.
        boolean isPurchased = sharedPref.getBoolean("isPurchased", false);
        interstitialAd = new InterstitialAd(TrainingSavedActivity.this);

        if (!isPurchased) {
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                // Opens the training that was waiting behind the ad
                @Override
                public void onAdClosed() {
                    // pendingIntent was set in onItemClicked just before show(), so it names the
                    // training that was tapped.
                    startActivity(pendingIntent);
                }
            });
            if (!adShown) {
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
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
    public void onItemRemoved(int position) {
        String whereClause = "name = ?";
        // Works because the adapter calls this before removing from names; the name column is
        // UNIQUE, so at most one row is deleted.
        database.delete("custom_trainings_config", whereClause, new String[]{names.get(position)});
        // Keep these lists parallel to the adapter's names
        configurations.remove(position);
        trainingTypes.remove(position);
    }

    @Override
    public void onItemClicked(int position) {
        Gson gson = new Gson();
        // The stored configuration is JSON for a TrainingDay; putExtra accepts the object as a
        // Serializable or Parcelable extra.
        TrainingDay trainingDay= gson.fromJson(configurations.get(position), TrainingDay.class);
        pendingIntent = new Intent(TrainingSavedActivity.this, TrainingActivity.class);
        pendingIntent.putExtra("training_mode", trainingMode);
        pendingIntent.putExtra("training_model", trainingDay);
        // If an ad is loaded the training starts later from the ad listener's onAdClosed(); otherwise it starts
        // right away.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            startActivity(pendingIntent);
        }
    }
}
