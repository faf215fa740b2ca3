/*
 * Rest-day screen: onCreate sets up the toolbar, reads the day number and opens the database.
 * Later, a click handler writes that day's completion to the "results" table and returns to the
 * course screen.
 */
package com.jaldarel.workoutformen.training;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jaldarel.workoutformen.R;
import com.jaldarel.workoutformen.training_course.TrainingCourseActivity;
import com.jaldarel.workoutformen.utils.DatabaseHelper;

public class TrainingRestActivity extends AppCompatActivity {

    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * Day number taken from the "training_day" extra; it is 0 when the extra is missing.
     */
    int trainingDay;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbarTrainingRest);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    void initData() {
        dbHelper = DatabaseHelper.getInstance(this);
        // Opened once here and reused by updateProgressInDB, so the click handler relies on
        // onCreate having run.
        database = dbHelper.getWritableDatabase();

        trainingDay = getIntent().getIntExtra("training_day", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_rest);

        setupToolbar();
        initData();
    }

    /**
     * Public with a View parameter, the signature an XML onClick handler needs. Marks the day as
     * 100 percent done, then returns to the course screen, closing this one and any course screen
     * above it.
     */
    public void updateProgressInDB(View view) {
        ContentValues cv = new ContentValues();
        cv.put("percent_done", 100);

        // Every "results" row whose day column equals trainingDay gets percent_done set to 100;
        // when no row matches, nothing changes. trainingDay is an int, so the where clause it
        // builds holds only digits and at most a minus sign.
        database.update("results", cv, "day = " + Integer.toString(trainingDay), null);

        Intent intent = new Intent(this, TrainingCourseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
