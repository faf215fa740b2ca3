/*
 * Runs one workout screen. It shows each exercise of a training in turn, counts its repetitions
 * with alternating images and sounds, puts a 30-second rest between exercises and saves the
 * repetitions to the SQLite database as each exercise ends. onCreate reads the mode and training
 * from the intent, builds the views, restores progress and shows the first exercise. The start
 * button then drives a chain of timers: an overall countdown, a 5-second lead-in, a repetition
 * timer, and a rest animation whose end starts the next lead-in. These timers share fields such as
 * currentExercise, repetitionsDone, restRounds and paused, and pausing, leaving or going to the
 * background cancels them in an order that stops a cancelled rest from starting another lead-in.
 */
package com.jaldarel.workoutformen.training;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.synetro.progressviews.CircleProgressBar;
import com.jaldarel.workoutformen.R;
import com.jaldarel.workoutformen.training_end.EndTrainingActivity;
import com.jaldarel.workoutformen.utils.DatabaseHelper;
import com.jaldarel.workoutformen.utils.TrainingLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Mode 0 follows a numbered day of six exercises, whose progress is stored per day and resumed.
 * Modes 1 and 2 follow a training passed in the intent and add to totals stored per calendar date.
 */
public class TrainingActivity extends AppCompatActivity {
    private Button startButton;
    /**
     * Overall countdown over everything left, lead-ins included. Non-null means a workout is
     * running, which the start button and onPause both check.
     */
    private CountDownTimer exerciseTimer;
    /**
     * Times the current exercise's repetitions; null between exercises and after a pause.
     */
    private CountDownTimer repetitionTimer;
    private ImageView exerciseImage;
    private TextView titleText;
    private TextView timerText;
    private TextView descriptionText;
    private TextView counterText;
    private TextView recoveryText;
    private CircleProgressBar recoveryProgressBar;
    /**
     * The current rest's progress animation; cancelling it ends the rest early.
     */
    private ValueAnimator progressAnimator;
    private SoundPool soundPool;
    /**
     * Sound ids in loadSounds order: the two instruction clips, then the lead-in beep and the
     * last-step beep.
     */
    private int[] soundIds;
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase database;
    private SharedPreferences preferences;
    private MediaPlayer tickPlayer;
    private TrainingDay trainingModel;
    private ArrayList<Integer> exerciseIds;
    /**
     * Repetition counts per exercise; each repetition is timed at 4 seconds.
     */
    private ArrayList<Integer> exerciseDurations;
    private ArrayList<String> exerciseDescriptions;
    InterstitialAd interstitialAd;
    private String resultDate;
    /**
     * The 5-second lead-in before each exercise.
     */
    private CountDownTimer pauseTimer;
    /**
     * 1-based position in exerciseIds. It goes past the list size once the last exercise is done,
     * which the start button treats as finished.
     */
    private int currentExercise = 1;
    /**
     * Repetitions of the exercise on screen, set by showCurrentExercise.
     */
    private int currentDuration = 25;
    /**
     * Remaining workout time in milliseconds, lead-ins not included.
     */
    private int totalTimeMillis;
    /**
     * Lead-in step counter; it starts at 4 so the first value shown is 3.
     */
    private int countdownValue = 4;
    /**
     * Rests still ahead, each counted as 30 seconds of remaining time.
     */
    private int restRounds;
    /**
     * Day number from the intent; it selects the results row in mode 0.
     */
    private int trainingDay;
    /**
     * Repetitions finished in the current exercise; set back to 0 when it reaches the exercise's
     * count.
     */
    private int repetitionsDone;
    /**
     * Stored totals: the day's totals in mode 0, today's dated totals in modes 1 and 2.
     */
    private int totalAbs = 0;
    private int totalArms = 0;
    private int totalChest = 0;
    /**
     * What this session added in mode 0, passed to the end screen.
     */
    private int sessionAbs = 0;
    private int sessionArms = 0;
    private int sessionChest = 0;
    /**
     * 0 for the day programme, 1 for abs, 2 for upper body or dumbbell; set from the intent's mode
     * string.
     */
    private int trainingMode;
    /**
     * Stored progress of the day in mode 0, in 15-point steps up to 75 and then 100.
     */
    private int percentDone;
    /**
     * Set while the user has paused; the rest animation's end callback also reads it.
     */
    private boolean paused;
    private boolean soundOff;
    /**
     * True while a rest animation runs, so a button press skips the rest instead of pausing.
     */
    private boolean recoveryRunning;
    /**
     * Set by back navigation. It stops a finishing rest from starting a lead-in and makes the ad's
     * close callback finish the screen.
     */
    private boolean leaving;
    /**
     * Marks a pause made by onPause, which onResume undoes.
     */
    private boolean pausedInBackground;

    /**
     * Picks the counts the end screen shows. In the day programme (mode 0) these are only what
     * this session added, because the total fields there hold the day's stored totals. In modes 1
     * and 2 they are today's totals, which are reloaded from the database before each save and so
     * include earlier sessions on the same date.
     */
    private int[] getTotals() {
        int totalExerciseAbs;
        int totalExerciseArms;
        int totalExerciseChest;
        if (trainingMode == 0) {
            totalExerciseAbs = sessionAbs;
            totalExerciseArms = sessionArms;
            totalExerciseChest = sessionChest;
        } else {
            totalExerciseAbs = totalAbs;
            totalExerciseArms = totalArms;
            totalExerciseChest = totalChest;
        }
        return new int[]{totalExerciseAbs, totalExerciseArms, totalExerciseChest};
    }

    /**
     * Creates the ticking sound for rests. It is recreated after a cancelled rest because that
     * rest stops and releases the old player.
     */
    private void createTickPlayer() {
        tickPlayer = MediaPlayer.create(this, R.raw.tick_tock);
    }

    /**
     * Reads the stored rows for trainingDay from the results table and returns each row's six
     * per-exercise counts in column order. As side effects it sets percentDone and the three
     * totals, which initProgress and saveExerciseProgress rely on. With several rows the last one
     * wins; with no row these fields keep their previous values.
     */
    private ArrayList<Integer> loadDayResults() {
        ArrayList<Integer> allResults = new ArrayList<Integer>();
        database = databaseHelper.getWritableDatabase();
        String selection = "day = " + Integer.toString(trainingDay);
        Cursor cursor = database.query("results", null, selection, null, null, null, null); // table, columns, selection, selectionArgs, groupBy, having, orderBy

        if (cursor.moveToFirst()) {
            int exercise1 = cursor.getColumnIndex("exercise_1");
            int exercise2 = cursor.getColumnIndex("exercise_2");
            int exercise3 = cursor.getColumnIndex("exercise_3");
            int exercise4 = cursor.getColumnIndex("exercise_4");
            int exercise5 = cursor.getColumnIndex("exercise_5");
            int exercise6 = cursor.getColumnIndex("exercise_6");

            int totalAbsIndex = cursor.getColumnIndex("total_exercise_abs");
            int totalArmsIndex = cursor.getColumnIndex("total_exercise_arms");
            int totalChestIndex = cursor.getColumnIndex("total_exercise_chest");
            int percentIndex = cursor.getColumnIndex("percent_done");

            // Six reads per row in exercise order, so index 0 holds exercise 1 of the first row.
            do {
                allResults.add(cursor.getInt(exercise1));
                allResults.add(cursor.getInt(exercise2));
                allResults.add(cursor.getInt(exercise3));
                allResults.add(cursor.getInt(exercise4));
                allResults.add(cursor.getInt(exercise5));
                allResults.add(cursor.getInt(exercise6));

                percentDone = cursor.getInt(percentIndex);

                totalAbs = cursor.getInt(totalAbsIndex);
                totalArms = cursor.getInt(totalArmsIndex);
                totalChest = cursor.getInt(totalChestIndex);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return allResults;
    }

    /**
     * Maps an exercise id to its two pose images, start pose first. Ids 1–8 are abs, 9–15 upper
     * body and 16–30 dumbbell, the same order as getExerciseDescriptions; any other id falls back
     * to the first abs pair. playRepetitionTick switches between index 1 and index 0 to animate a
     * repetition.
     */
    private int[] getExerciseImages(int exercise) {
        switch (exercise) {
            case 1:
                return new int[]{R.drawable.exc_abs_1_part_1, R.drawable.exc_abs_1_part_2};
            case 2:
                return new int[]{R.drawable.exc_abs_2_part_1, R.drawable.exc_abs_2_part_2};
            case 3:
                return new int[]{R.drawable.exc_abs_3_part_1, R.drawable.exc_abs_3_part_2};
            case 4:
                return new int[]{R.drawable.exc_abs_4_part_1, R.drawable.exc_abs_4_part_2};
            case 5:
                return new int[]{R.drawable.exc_abs_5_part_1, R.drawable.exc_abs_5_part_2};
            case 6:
                return new int[]{R.drawable.exc_abs_6_part_1, R.drawable.exc_abs_6_part_2};
            case 7:
                return new int[]{R.drawable.exc_abs_7_part_1, R.drawable.exc_abs_7_part_2};
            case 8:
                return new int[]{R.drawable.exc_abs_8_part_1, R.drawable.exc_abs_8_part_2};

            case 9:
                return new int[]{R.drawable.exc_upper_1_part_1, R.drawable.exc_upper_1_part_2};
            case 10:
                return new int[]{R.drawable.exc_upper_2_part_1, R.drawable.exc_upper_2_part_2};
            case 11:
                return new int[]{R.drawable.exc_upper_3_part_1, R.drawable.exc_upper_3_part_2};
            case 12:
                return new int[]{R.drawable.exc_upper_4_part_1, R.drawable.exc_upper_4_part_2};
            case 13:
                return new int[]{R.drawable.exc_upper_5_part_1, R.drawable.exc_upper_5_part_2};
            case 14:
                return new int[]{R.drawable.exc_upper_6_part_1, R.drawable.exc_upper_6_part_2};
            case 15:
                return new int[]{R.drawable.exc_upper_7_part_1, R.drawable.exc_upper_7_part_2};

            case 16:
                return new int[]{R.drawable.exc_dumbbell_1_part_1, R.drawable.exc_dumbbell_1_part_2};
            case 17:
                return new int[]{R.drawable.exc_dumbbell_2_part_1, R.drawable.exc_dumbbell_2_part_2};
            case 18:
                return new int[]{R.drawable.exc_dumbbell_3_part_1, R.drawable.exc_dumbbell_3_part_2};
            case 19:
                return new int[]{R.drawable.exc_dumbbell_4_part_1, R.drawable.exc_dumbbell_4_part_2};
            case 20:
                return new int[]{R.drawable.exc_dumbbell_5_part_1, R.drawable.exc_dumbbell_5_part_2};
            case 21:
                return new int[]{R.drawable.exc_dumbbell_6_part_1, R.drawable.exc_dumbbell_6_part_2};
            case 22:
                return new int[]{R.drawable.exc_dumbbell_7_part_1, R.drawable.exc_dumbbell_7_part_2};
            case 23:
                return new int[]{R.drawable.exc_dumbbell_8_part_1, R.drawable.exc_dumbbell_8_part_2};
            case 24:
                return new int[]{R.drawable.exc_dumbbell_9_part_1, R.drawable.exc_dumbbell_9_part_2};
            case 25:
                return new int[]{R.drawable.exc_dumbbell_10_part_1, R.drawable.exc_dumbbell_10_part_2};
            case 26:
                return new int[]{R.drawable.exc_dumbbell_11_part_1, R.drawable.exc_dumbbell_11_part_2};
            case 27:
                return new int[]{R.drawable.exc_dumbbell_12_part_1, R.drawable.exc_dumbbell_12_part_2};
            case 28:
                return new int[]{R.drawable.exc_dumbbell_13_part_1, R.drawable.exc_dumbbell_13_part_2};
            case 29:
                return new int[]{R.drawable.exc_dumbbell_14_part_1, R.drawable.exc_dumbbell_14_part_2};
            case 30:
                return new int[]{R.drawable.exc_dumbbell_15_part_1, R.drawable.exc_dumbbell_15_part_2};
            default:
                return new int[]{R.drawable.exc_abs_1_part_1, R.drawable.exc_abs_1_part_2};
        }
    }

    /**
     * Returns the 30 descriptions in exercise-id order, so the text for id n is at index n - 1.
     * Adding an exercise means keeping this list and getExerciseImages aligned.
     */
    private ArrayList<String> getExerciseDescriptions() {
        return new ArrayList<String>(Arrays.asList(
                getString(R.string.exercise_abs_description_1),     // Abs
                getString(R.string.exercise_abs_description_2),
                getString(R.string.exercise_abs_description_3),
                getString(R.string.exercise_abs_description_4),
                getString(R.string.exercise_abs_description_5),
                getString(R.string.exercise_abs_description_6),
                getString(R.string.exercise_abs_description_7),
                getString(R.string.exercise_abs_description_8),
                getString(R.string.exercise_upper_description_1),   // Upper
                getString(R.string.exercise_upper_description_2),
                getString(R.string.exercise_upper_description_3),
                getString(R.string.exercise_upper_description_4),
                getString(R.string.exercise_upper_description_5),
                getString(R.string.exercise_upper_description_6),
                getString(R.string.exercise_upper_description_7),
                getString(R.string.exercise_dumbbell_description_1),  // Dumbbell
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
        ));
    }

    /**
     * Scans every row of results_abs_arms_chest and reports whether one was stored on today's
     * calendar date in the device's time zone. A matching row sets resultDate (the row's date as
     * text) and loads its three totals. Every non-matching row resets the totals to zero, so they
     * end as those of the last row read, while the return value stays true once any row has
     * matched. With an empty table the totals keep their previous values.
     */
    private boolean loadTodayResults() {
        boolean hasTodaysResults = false;
        Cursor cursor = database.query("results_abs_arms_chest", null, null, null, null, null, null); // table, columns, selection, selectionArgs, groupBy, having, orderBy

        Calendar today = Calendar.getInstance();
        Calendar result = Calendar.getInstance();
        today.setTime(new Date());


        if (cursor.moveToFirst()) {
            int dateIndex = cursor.getColumnIndex("date");
            int absIndex = cursor.getColumnIndex("exercise_abs");
            int armsIndex = cursor.getColumnIndex("exercise_arms");
            int chestIndex = cursor.getColumnIndex("exercise_chest");
            do {
                // date holds epoch milliseconds, as written by saveExerciseProgress with new
                // Date().getTime().
                result.setTime(new Date(cursor.getLong(dateIndex)));

                // Comparing year and day-of-year treats 23:59 and 00:01 of the next day as
                // different dates.
                if (today.get(Calendar.YEAR) == result.get(Calendar.YEAR)
                        && today.get(Calendar.DAY_OF_YEAR) == result.get(Calendar.DAY_OF_YEAR)) {
                    hasTodaysResults = true;
                    resultDate = cursor.getString(dateIndex);
                    totalAbs = cursor.getInt(absIndex);
                    totalArms = cursor.getInt(armsIndex);
                    totalChest = cursor.getInt(chestIndex);
                } else {
                    totalAbs = 0;
                    totalArms = 0;
                    totalChest = 0;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return hasTodaysResults;
    }

    /**
     * Passes the counts from getTotals as abs, arms and chest extras, plus whether an interstitial
     * was just shown. This activity is not finished here, so it stays on the back stack.
     */
    private void openEndScreen(boolean isAdShowed) {
        int[] totals = getTotals();

        Intent intent = new Intent(TrainingActivity.this, EndTrainingActivity.class);
        intent.putExtra("total_exercise_abs", totals[0]);
        intent.putExtra("total_exercise_arms", totals[1]);
        intent.putExtra("total_exercise_chest", totals[2]);
        intent.putExtra("is_ad_showed", isAdShowed);
        startActivity(intent);
    }

    /**
     * Builds the SoundPool (with the builder on Lollipop and later, the older constructor before
     * that) and loads four sounds from the assets. Their ids are stored in a fixed order that the
     * rest of the class indexes directly: 0 and 1 are the instruction clips played at each half of
     * a repetition, 2 is the lead-in beep and 3 is the last lead-in beep.
     */
    private void loadSounds() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(10)
                    .setAudioAttributes(
                            new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .build())
                    .build();
        } else soundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 0);
        AssetManager assetManager = getResources().getAssets();

        int instr1Id = 0;
        int instr2Id = 0;
        int beep1Id = 0;
        int beep2Id = 0;
        // If any asset fails to open, the ids not yet loaded stay 0 and the tick player is not
        // created, because createTickPlayer comes after the loads in the same try block.
        try {
            // The instruction clips' file names come from string resources, so each language can
            // name its own recording; the beeps use fixed names.
            instr1Id = loadSound(assetManager, getString(R.string.training_audio_one));
            instr2Id = loadSound(assetManager, getString(R.string.training_audio_two));
            beep1Id = loadSound(assetManager, "beep_1.wav");
            beep2Id = loadSound(assetManager, "beep_2.wav");
            createTickPlayer();

        } catch (IOException ex) {
            ex.printStackTrace();
            Log.d("APPTAG", ex.toString());
        }
        soundIds = new int[]{instr1Id, instr2Id, beep1Id, beep2Id};
    }

    /**
     * SoundPool keeps its own copy of the file descriptor, so the asset's is closed after loading.
     */
    private int loadSound(AssetManager assetManager, String name) throws IOException {
        AssetFileDescriptor descriptor = assetManager.openFd(name);
        // SoundPool loads asynchronously. The returned id is valid at once, but a play issued
        // before loading completes may stay silent.
        int soundId = soundPool.load(descriptor, 1);
        descriptor.close();
        return soundId;
    }

    /**
     * Reads the purchase flag and, unless it is set, loads the banner and an interstitial. The
     * InterstitialAd object is created either way, so the button and back handlers can call
     * isLoaded(). Without a load request it reports not loaded, and those handlers take their
     * non-ad path.
     */
    private void loadAds() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isAdFree = preferences.getBoolean("isPurchased", false);

        interstitialAd = new InterstitialAd(this);
        if (!isAdFree) {
            AdView mAdView = findViewById(R.id.training_ad_view);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (leaving) finish();
                    else openEndScreen(true);
                }
                @Override
                public void onAdLoaded() { }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * exerciseTime is handed to the repetition timer once the lead-in ends; callers pass the
     * repetitions still to do times 4000 ms.
     */
    private void startPauseCountdown(final long exerciseTime) {
        long countdownTime = 5000;

        // Starts a 5-second lead-in before an exercise. The counter fades in 3, 2, 1, 0 with a
        // beep on each step and a different beep on the last, unless sound is off. The button
        // stays disabled so only leaving the screen interrupts the lead-in.
        counterText.setAlpha(0);
        startButton.setText(getString(R.string.training_pause));
        startButton.setEnabled(false);

        // With 1000 ms ticks over 5000 ms, and countdownValue stopping at 0, at most four steps
        // show: 3, 2, 1, 0.
        pauseTimer = new CountDownTimer(countdownTime, 1000) {
            public void onFinish() {
                startRepetitionTimer(exerciseTime);
                startButton.setEnabled(true);
                // Resetting to 4 here lets the next lead-in count from 3 again; onPause does the
                // same when it cancels a lead-in part way.
                countdownValue = 4;
            }

            public void onTick(long millisUntilFinished) {
                if (countdownValue >= 1) {
                    if (!soundOff) {
                        // countdownValue is 1 just before the last step, the one that shows 0, and
                        // that step gets the second beep.
                        if (countdownValue == 1) {
                            soundPool.play(soundIds[3], 1, 1, 0, 0, 1);
                        } else {
                            soundPool.play(soundIds[2], 1, 1, 0, 0, 1);
                        }
                    }
                    countdownValue--;
                    counterText.setAlpha(0);
                    counterText.setText(Integer.toString(countdownValue));
                    counterText.animate().alpha(1f).setDuration(500);
                }
            }
        }.start();
    }

    /**
     * Records the exercise just finished, which is still currentExercise at this point. Mode 0
     * adds its repetitions to the day totals and the session counts, then writes the exercise
     * column, the totals and the percent into this day's results row. Modes 1 and 2 reload today's
     * totals, add to them, and update today's dated row or insert a new one.
     */
    private void saveExerciseProgress() {
        if (trainingMode == 0) {
            // In the day programme the position fixes the muscle group: exercises 1–2 are abs, 3–4
            // arms, and 5 and 6 chest.
            if (currentExercise <= 2) {
                totalAbs += trainingModel.getExerciseCounts().get(currentExercise - 1);
                sessionAbs += trainingModel.getExerciseCounts().get(currentExercise - 1);
            } else if (currentExercise == 3 || currentExercise == 4) {
                totalArms += trainingModel.getExerciseCounts().get(currentExercise - 1);
                sessionArms += trainingModel.getExerciseCounts().get(currentExercise - 1);
            } else {
                totalChest += trainingModel.getExerciseCounts().get(currentExercise - 1);
                sessionChest += trainingModel.getExerciseCounts().get(currentExercise - 1);
            }

            ContentValues resultsContentValues = new ContentValues();
            // The column name is built from the position, e.g. exercise_3 for the third exercise,
            // matching the six columns loadDayResults reads.
            resultsContentValues.put("exercise_"+Integer.toString(currentExercise), trainingModel.getExerciseCounts().get(currentExercise - 1));
            resultsContentValues.put("total_exercise_abs", totalAbs);
            resultsContentValues.put("total_exercise_arms", totalArms);
            resultsContentValues.put("total_exercise_chest", totalChest);
            database.update("results", resultsContentValues, "day = " + Integer.toString(trainingDay), null);

            ContentValues contentValues = new ContentValues();
            // Percent advances 15 points per finished exercise and jumps from 75 to 100 on the
            // sixth; e.g. finishing exercise 4 stores 60. Once 100 is stored it is left alone, so
            // repeating a completed day keeps it complete.
            if (percentDone != 100) {
                if (percentDone == 75) {
                    contentValues.put("percent_done", 100);
                    database.update("results", contentValues, "day = " + Integer.toString(trainingDay), null);
                } else {
                    percentDone = currentExercise * 15;
                    contentValues.put("percent_done", percentDone);
                    database.update("results", contentValues, "day = " + Integer.toString(trainingDay), null);
                }
            }

        } else {
            // Reloading first makes the in-memory totals match today's stored row, so adding this
            // exercise's count does not double-count an earlier save.
            if (loadTodayResults()) {
                switch (trainingMode) {
                    case 1: {
                        totalAbs += trainingModel.getExerciseCounts().get(currentExercise - 1);
                        break;
                    }
                    case 2: {
                        // these exercise ids count towards chest, the rest towards arms
                        int exerciseId = trainingModel.getExerciseIds().get(currentExercise - 1);
                        if (isChestExercise(exerciseId)) {
                            totalChest += trainingModel.getExerciseCounts().get(currentExercise - 1);
                        } else {
                            totalArms += trainingModel.getExerciseCounts().get(currentExercise - 1);
                        }
                        break;
                    }
                }

                ContentValues resultsContentValues = new ContentValues();
                resultsContentValues.put("exercise_abs", totalAbs);
                resultsContentValues.put("exercise_arms", totalArms);
                resultsContentValues.put("exercise_chest", totalChest);
                // resultDate is the stored millisecond value as text, so the where clause compares
                // the number directly.
                database.update("results_abs_arms_chest", resultsContentValues, "date = " + resultDate, null);
            } else {
                switch (trainingMode) {
                    case 1: {
                        totalAbs += trainingModel.getExerciseCounts().get(currentExercise - 1);
                        break;
                    }
                    case 2: {
                        // chest exercises count towards chest, the rest towards arms
                        int exerciseId = trainingModel.getExerciseIds().get(currentExercise - 1);
                        if (isChestExercise(exerciseId)) {
                            totalChest += trainingModel.getExerciseCounts().get(currentExercise - 1);
                        } else {
                            totalArms += trainingModel.getExerciseCounts().get(currentExercise - 1);
                        }
                        break;
                    }
                }

                // With no row for today yet, a new row is inserted with the current time; the next
                // save then finds that row and updates it instead.
                ContentValues contentValues = new ContentValues();
                contentValues.put("date", new Date().getTime());
                contentValues.put("exercise_abs", totalAbs);
                contentValues.put("exercise_arms", totalArms);
                contentValues.put("exercise_chest", totalChest);
                database.insert("results_abs_arms_chest", null, contentValues);
            }
        }
    }

    /**
     * The upper-body and dumbbell exercise ids that count towards chest; the others count towards
     * arms.
     */
    private boolean isChestExercise(int exerciseId) {
        return (exerciseId == 10) || (exerciseId == 11) || (exerciseId == 15) ||
                (exerciseId == 18) || (exerciseId == 23) ||  (exerciseId == 24) ||
                (exerciseId == 27) || (exerciseId == 28);
    }

    /**
     * Shows the start pose, description and title for currentExercise and puts its repetition
     * count in the counter. It runs before each exercise and after a repetition timer is
     * cancelled, which resets the image and counter to the exercise's start. Exercise ids are
     * 1-based, hence the -1 when indexing the descriptions.
     */
    private void showCurrentExercise() {
        RequestBuilder<Drawable> imageRequest = Glide.with(getApplicationContext())
                .load(getExerciseImages(exerciseIds.get(currentExercise-1))[0]);
        // dontAnimate turns off Glide's transition for this load, so the pose appears without a
        // fade.
        imageRequest.dontAnimate();
        imageRequest.into(exerciseImage);
        descriptionText.setText(exerciseDescriptions.get(exerciseIds.get(currentExercise-1)-1));
        titleText.setText(getString(R.string.training_exercise)+" "+Integer.toString(currentExercise));
        if (exerciseIds != null) {
            currentDuration = exerciseDurations.get(currentExercise-1);
            counterText.setText(Integer.toString(currentDuration));
        }
    }

    /**
     * Handles one second of a repetition. At tick 2 it counts a repetition, shows the second pose
     * and plays the first instruction. At tick 4 it shows the start pose, plays the second
     * instruction and returns true, so the caller resets its tick to 0. Since the caller's first
     * tick already reaches 2, repetitions are counted on the first tick and then every four ticks,
     * matching the 4 seconds per repetition used for timing.
     */
    private boolean playRepetitionTick(int tickValue, int[] images) {
        boolean changeAnimation = false;
        if (tickValue == 2) {
            repetitionsDone++;
            // The counter counts down: with 12 repetitions, the fifth shows 7. On the last
            // repetition it shows 0 and repetitionsDone goes back to 0, ready for the next
            // exercise.
            if (repetitionsDone <= currentDuration) {
                counterText.setText(Integer.toString(currentDuration - repetitionsDone));
                if (repetitionsDone == currentDuration) repetitionsDone = 0;
            }
            Glide.with(getApplicationContext())
                    .load(images[1])
                    .into(exerciseImage);
            if (!soundOff) {
                soundPool.play(soundIds[0], 1, 1, 0, 0, 1);
            }
        } else if (tickValue == 4) {
            Glide.with(getApplicationContext())
                    .load(images[0])
                    .into(exerciseImage);
            changeAnimation = true;
            if (!soundOff) {
                soundPool.play(soundIds[1], 1, 1, 0, 0, 1);
            }
        }
        return changeAnimation;
    }

    /**
     * Binds the views, sets up the toolbar with an up arrow and wires the start button, whose
     * action depends on state. While exercises remain it starts the workout or resumes a pause,
     * and otherwise pauses; during a rest, pausing skips the rest (see pauseExercise). After the
     * last exercise it ends the workout. It also loads the sounds, so it must run before any timer
     * plays one.
     */
    void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbarTraining));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        counterText = findViewById(R.id.training_counter);
        titleText = findViewById(R.id.toolbar_training_title);
        timerText = findViewById(R.id.text_view_training_timer);
        recoveryText = findViewById(R.id.text_view_training_recovery);
        descriptionText = findViewById(R.id.text_view_training_description);
        exerciseImage = findViewById(R.id.imageViewExercise);
        startButton = findViewById(R.id.button_training_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentExercise <= exerciseIds.size()) {
                    if (paused || exerciseTimer == null) {
                        paused = false;
                        // The overall timer gets the remaining time plus 5 s for each lead-in
                        // still ahead: one per remaining rest plus one for the next exercise. E.g.
                        // 390 s remaining with 5 rests gives 420 000 ms.
                        startExerciseTimer(totalTimeMillis + (restRounds + 1) * 5000);
                    } else {
                        paused = true;
                        pauseExercise();
                    }
                } else {
                    if (interstitialAd.isLoaded()) interstitialAd.show();
                    else openEndScreen(false);
                }
            }
        });
        recoveryProgressBar = findViewById(R.id.training_recovery_circle_progress);

        loadSounds();
    }

    /**
     * Reads the day number and mode string from the intent and sets trainingMode: abs gives 1,
     * upper or dumbbell give 2, and anything else gives the day programme, 0. Modes 1 and 2 take
     * the training from the intent and load today's totals. Mode 0 loads that day's stored
     * progress and builds the training from position trainingDay - 1 through TrainingLoader. The
     * caller must pass the mode extra, because equals is called on it directly.
     */
    void readIntentExtras() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        trainingDay = getIntent().getIntExtra("training_day", 0);

        databaseHelper = DatabaseHelper.getInstance(this);
        database = databaseHelper.getWritableDatabase();


        String trainingMode = getIntent().getStringExtra("training_mode");
        if (trainingMode.equals("abs")) {
            loadTodayResults();
            trainingModel = (TrainingDay) getIntent().getSerializableExtra("training_model");
            this.trainingMode = 1;
        } else if (getIntent().getStringExtra("training_mode").equals("upper") || getIntent().getStringExtra("training_mode").equals("dumbbell")) {
            loadTodayResults();
            trainingModel = (TrainingDay) getIntent().getSerializableExtra("training_model");
            this.trainingMode = 2;
        } else {
            loadDayResults();
            TrainingLoader loader = new TrainingLoader(this);
            trainingModel = loader.loadTraining(trainingDay - 1);
            this.trainingMode = 0;
        }
        exerciseIds = trainingModel.getExerciseIds();
        // Both lists come from the same model: the counts are also the repetition counts shown and
        // timed for each exercise.
        exerciseDurations = trainingModel.getExerciseCounts();
        exerciseDescriptions = getExerciseDescriptions();

        soundOff = preferences.getBoolean("sound_off", false);
    }

    /**
     * Stops the overall and repetition timers and recomputes totalTimeMillis from what is left:
     * the repetitions of the current and later exercises minus those already done, at 4 s each,
     * plus 30 s per remaining rest. E.g. six exercises of 10, on exercise 3 with 4 done and 3
     * rests left: (40 - 4) * 4 + 3 * 30 = 234 s.
     */
    void pauseExercise() {
        startButton.setText(getString(R.string.training_start));
        exerciseTimer.cancel();
        exerciseTimer = null;
        if (repetitionTimer != null) {
            repetitionTimer.cancel();
            repetitionTimer = null;
        }
        int totalTime = 0;
        for (int i = exerciseIds.size(); i >= currentExercise; i--) {
            totalTime += exerciseDurations.get(i-1);
        }
        totalTime -= repetitionsDone;
        totalTimeMillis = (totalTime * 4 + restRounds * 30) * 1000;

        // During a rest the button reads skip: cancelling the animation ends the rest, and the
        // timer restarts at once with a new lead-in. paused is still true while the animation is
        // cancelled, which keeps its end callback from starting a second lead-in.
        if (recoveryRunning) {
            progressAnimator.cancel();
            paused = false;
            startExerciseTimer(totalTimeMillis + (restRounds + 1) * 5000);
        }
    }

    /**
     * Sets where the workout starts and how many rests remain, then the remaining time without
     * lead-ins. Mode 0 resumes from the stored percent, where each 15 points is one finished
     * exercise: 45 starts at exercise 4 with 2 rests left, and 0 or 100 start over at exercise 1
     * with 5 rests. Any other percent leaves currentExercise at 1 and restRounds at 0. The other
     * modes start at exercise 1 with one rest between each pair of exercises.
     */
    void initProgress() {
        int totalTime = 0;

        if (trainingMode == 0) {
            switch (percentDone) {
                case 15:
                    currentExercise = 2;
                    restRounds = 4;
                    break;
                case 30:
                    currentExercise = 3;
                    restRounds = 3;
                    break;
                case 45:
                    currentExercise = 4;
                    restRounds = 2;
                    break;
                case 60:
                    currentExercise = 5;
                    restRounds = 1;
                    break;
                case 75:
                    currentExercise = 6;
                    restRounds = 0;
                    break;
                case 100:
                    currentExercise = 1;
                    restRounds = 5;
                    break;
                case 0:
                    currentExercise = 1;
                    restRounds = 5;
                    break;
            }
        } else {
            currentExercise = 1;
            restRounds = trainingModel.getExerciseCounts().size() - 1;
        }


        // Sums the repetitions from the last exercise down to the current one. E.g. six exercises
        // of 10 from the start give 60, and with 5 rests (60 * 4 + 150) * 1000 = 390 000 ms.
        for (int i = exerciseDurations.size(); i >= currentExercise; i--) {
            totalTime += exerciseDurations.get(i - 1);
        }
        // 4 seconds per repetition plus 30 seconds per rest
        totalTimeMillis = (totalTime * 4 + restRounds * 30) * 1000;
    }

    /**
     * Runs the current exercise's repetitions for exerciseTime, one tick per second through
     * playRepetitionTick. When it finishes it saves the exercise, advances currentExercise, and
     * either shows the next exercise and starts a rest (whose end starts the next lead-in) or
     * marks the workout done. Calling it while a repetition timer exists cancels that timer and
     * resets the display instead of starting a new one.
     */
    void startRepetitionTimer(final long exerciseTime) {
        if (repetitionTimer == null) {
            final int[] exerciseImages = getExerciseImages(exerciseIds.get(currentExercise - 1));
            startButton.setText(getString(R.string.training_pause));
            repetitionTimer = new CountDownTimer(exerciseTime, 1000) {
                // Each timer keeps its own tick phase, starting at 1 so the first tick counts a
                // repetition at once.
                int tickValue = 1;
                public void onFinish() {
                    repetitionTimer = null;

                    // Must come before the increment, because saving reads currentExercise as the
                    // exercise just finished.
                    saveExerciseProgress();

                    currentExercise++;
                    if (currentExercise <= exerciseIds.size()) {
                        showCurrentExercise();
                        if (currentExercise <= exerciseIds.size() + 1) {
                            startRecoveryAnimation();
                            // The counter stays hidden during the rest and is shown again when the
                            // rest ends or is cancelled.
                            counterText.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        startButton.setText(getString(R.string.training_done));
                        timerText.setText("00 : 00");
                    }
                }

                public void onTick(long millisUntilFinished) {
                    tickValue++;
                    if (playRepetitionTick(tickValue, exerciseImages)) tickValue = 0;
                }
            }.start();
        } else {
            repetitionTimer.cancel();
            repetitionTimer = null;
            showCurrentExercise();
        }
    }

    /**
     * Starts the overall countdown, shown as minutes and seconds, together with the lead-in for
     * the current exercise. The lead-in passes on the time for the repetitions still left, e.g. 24
     * 000 ms for 10 repetitions with 4 done. If an overall timer already exists, it is only
     * cancelled, so a second call acts as a stop.
     */
    void startExerciseTimer(final long time) {
        if (exerciseTimer == null) {
            startPauseCountdown((exerciseDurations.get(currentExercise - 1) - repetitionsDone) * 4 * 1000);
            exerciseTimer = new CountDownTimer(time, 1000) {
                public void onFinish() {
                    exerciseTimer = null;
                    startButton.setText(getString(R.string.training_done));
                    timerText.setText("00 : 00");
                }
                public void onTick(long millisUntilFinished) {
                    // The seconds part is total seconds minus whole minutes, so 125 000 ms shows
                    // 02:05.
                    timerText.setText(String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                    ));
                }
            }.start();
        } else {
            exerciseTimer.cancel();
            exerciseTimer = null;
        }
    }

    /**
     * Marks the screen as leaving, then stops every timer, the tick sound and any rest. leaving is
     * set first so that the rest animation's end callback, which also runs on cancel, does not
     * start a lead-in, and so that the ad's close callback finishes the screen instead of opening
     * the end screen. When an ad is loaded, that callback closes the screen instead of the default
     * back handling.
     */
    @Override
    public void onBackPressed() {
        leaving = true;
        if (exerciseTimer != null) {
            exerciseTimer.cancel();
            exerciseTimer = null;
        }
        if (repetitionTimer != null) {
            repetitionTimer.cancel();
            repetitionTimer = null;
        }
        if (pauseTimer != null) {
            pauseTimer.cancel();
            pauseTimer = null;
        }
        if (tickPlayer != null) {
            tickPlayer.release();
            tickPlayer = null;
        }
        if (progressAnimator != null) progressAnimator.cancel();

        if (interstitialAd.isLoaded()) interstitialAd.show();
        else super.onBackPressed();
    }

    /**
     * The order matters: readIntentExtras sets the mode, model and stored progress that
     * initProgress uses; initViews binds the views that showCurrentExercise fills; and loadAds
     * creates the interstitial the button and back handlers query. The screen is kept on during
     * the workout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training);
        readIntentExtras();
        initViews();
        initProgress();
        showCurrentExercise();
        loadAds();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Frees the sound pool and the tick player; the timers are cancelled in onPause and
     * onBackPressed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (soundPool != null) {
            soundPool.release();
        }
        if (tickPlayer != null) tickPlayer.release();
    }

    /**
     * The toolbar's up arrow takes the same path as the back button, ad check included.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A running workout is paused as the pause button does it, lead-in and rest included, so
        // nothing runs or saves unseen. onResume starts it again.
        if (exerciseTimer != null && !paused && currentExercise <= exerciseIds.size()) {
            // The lead-in is cancelled and the button re-enabled, since the button stays disabled
            // until a lead-in finishes.
            if (pauseTimer != null) pauseTimer.cancel();
            countdownValue = 4;
            startButton.setEnabled(true);
            // paused is set before the rest animation is cancelled, so its end callback does not
            // start a lead-in. By the time pauseExercise runs, the rest is no longer marked
            // running, so pauseExercise does not restart the timer.
            paused = true;
            if (progressAnimator != null) progressAnimator.cancel();
            pauseExercise();
            pausedInBackground = true;
        }
        // These also cancel the timers in every other state, such as when already paused or after
        // the last exercise. The tick player is released and dropped every time the screen leaves
        // the foreground.
        if (exerciseTimer != null) exerciseTimer.cancel();
        if (repetitionTimer != null) repetitionTimer.cancel();
        if (tickPlayer != null) {
            tickPlayer.release();
            tickPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a workout paused by onPause is restarted, from the time pauseExercise saved; a
        // pause made by the user stays in place.
        if (pausedInBackground) {
            pausedInBackground = false;
            paused = false;
            startExerciseTimer(totalTimeMillis + (restRounds + 1) * 5000);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs one 30-second rest: a progress circle fills from 0 to 100 while its label counts 0 to
     * 30 seconds, the image is dimmed and the tick sound plays. restRounds drops as the rest
     * starts, so a skipped or paused rest is not counted again in the remaining time. A rest that
     * ends normally starts the next exercise's lead-in for its full repetition count.
     */
    public void startRecoveryAnimation() {
        restRounds--;

        startButton.setText(getString(R.string.training_skip));
        progressAnimator = ValueAnimator.ofInt(0, 100);
        progressAnimator.setDuration(30000);

        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                recoveryProgressBar.setProgress(Integer.parseInt(animation.getAnimatedValue().toString()));
            }
        });
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                recoveryRunning = true;
                exerciseImage.setAlpha(0.4f);
                recoveryProgressBar.setVisibility(View.VISIBLE);
                recoveryText.setVisibility(View.VISIBLE);
                if (tickPlayer != null && !soundOff) tickPlayer.start();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                recoveryRunning = false;
                exerciseImage.setAlpha(1f);
                recoveryProgressBar.setVisibility(View.INVISIBLE);
                recoveryText.setVisibility(View.INVISIBLE);
                // ValueAnimator.cancel also calls onAnimationEnd, so this check keeps a skipped,
                // paused or abandoned rest from starting a lead-in; callers set paused or leaving
                // before cancelling.
                if (!paused && !leaving) {
                    counterText.setVisibility(View.VISIBLE);
                    // repetitionsDone is 0 here because the last repetition of the previous
                    // exercise reset it, so the full count is timed.
                    startPauseCountdown(exerciseDurations.get(currentExercise - 1) * 4 * 1000);
                }
                // Rewinds the tick sound so the next rest plays it from the start.
                if (tickPlayer != null && !soundOff) tickPlayer.seekTo(0);

            }

            @Override
            public void onAnimationCancel(Animator animator) {
                recoveryRunning = false;
                exerciseImage.setAlpha(1f);
                recoveryProgressBar.setVisibility(View.INVISIBLE);
                recoveryText.setVisibility(View.INVISIBLE);
                counterText.setVisibility(View.VISIBLE);
                // The player is stopped, released and recreated so the next rest can start it
                // again from the beginning.
                if (tickPlayer != null && !soundOff) {
                    if (tickPlayer.isPlaying()) {
                        tickPlayer.stop();
                    }
                    tickPlayer.release();
                    createTickPlayer();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // A second animator over the same 30 seconds drives the seconds label inside the circle.
        ValueAnimator secondsAnimator = ValueAnimator.ofInt(0, 30);
        secondsAnimator.setDuration(30000);
        secondsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                recoveryProgressBar.setText(animation.getAnimatedValue().toString());
            }
        });

        // A skipped or interrupted rest stops its seconds too, so they never write over a later
        // rest's.
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                secondsAnimator.cancel();
            }
        });

        progressAnimator.start();
        secondsAnimator.start();
    }
}
