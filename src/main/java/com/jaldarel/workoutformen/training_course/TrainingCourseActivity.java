/*
 * Lists the 30 days of a training course, each with its completion percent read from the "results"
 * table, and opens a training screen or a rest screen when a day is tapped. The percent list is
 * created once and handed to the adapter by reference. loadResults fills it, and onResume clears
 * and refills that same instance before notifying the adapter. Rows map to days by order: the n-th
 * row of the table becomes the percent for position n.
 */
package com.jaldarel.workoutformen.training_course;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.jaldarel.workoutformen.R;
import com.jaldarel.workoutformen.training.TrainingActivity;
import com.jaldarel.workoutformen.training.TrainingRestActivity;
import com.jaldarel.workoutformen.utils.DatabaseHelper;

import java.util.ArrayList;

public class TrainingCourseActivity extends AppCompatActivity implements TrainingCourseAdapter.OnDayClickListener{

    private RecyclerView recyclerView;
    private TrainingCourseAdapter adapter;
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase database;
    /**
     * Shared with TrainingCourseAdapter, so it must only be changed in place and never reassigned,
     * or the adapter would keep showing the old list.
     */
    private ArrayList<Integer> percentDone = new ArrayList<>();

    void openDatabase() {
        // Get the database
        databaseHelper = DatabaseHelper.getInstance(this);
        database = databaseHelper.getWritableDatabase();
    }


    /**
     * Besides the toolbar, this looks up recyclerView, so it has to run before onCreate configures
     * the list.
     */
    void setUpToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_training_course);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout_training_course);
        collapsingToolbarLayout.setTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_training_course);

        // setStatusBarColor and setNavigationBarColor exist only from API 21, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * day is the zero-based adapter position. Positions 3, 7, 11, 15, 22 and 27 open the rest
     * screen, the same positions TrainingCourseAdapter marks as rest days. Every other position
     * opens TrainingActivity in "course" mode.
     */
    @Override
    public void onDayClick(int day){
        Intent intent;

        if(day != 3 && day !=7 && day !=11 && day !=15 && day != 22 && day !=27){
            intent = new Intent(this, TrainingActivity.class);
            intent.putExtra("training_mode", "course");
        }
        else{
            intent = new Intent(this, TrainingRestActivity.class);
        }

        // Converted to one-based: tapping position 3 sends training_day 4.
        intent.putExtra("training_day", day+1);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_course);

        setUpToolbar();
        openDatabase();
        // Must run after openDatabase, which sets database.
        loadResults();

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new TrainingCourseAdapter(this, percentDone);
        recyclerView.setAdapter(adapter);
        adapter.setOnDayClickListener(this);
    }

    private void loadResults(){
        Cursor courseCursor;
        // Reads every row with no ordering, so row order decides which day each percent belongs
        // to. An empty table leaves percentDone empty.
        courseCursor = database.query("results", null,null,null,null,null,null);

        if(courseCursor.moveToFirst()){
            int index = courseCursor.getColumnIndex("percent_done");
            do{
                percentDone.add(courseCursor.getInt(index));
            }while(courseCursor.moveToNext());
        }
        courseCursor.close();
    }

    @Override
    public void onResume(){
        super.onResume();
        // onResume also runs right after onCreate, and clearing first keeps that second load from
        // appending a duplicate set of rows.
        percentDone.clear();
        loadResults();
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }
}
