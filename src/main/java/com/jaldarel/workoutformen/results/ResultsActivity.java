/*
 * Shows the workout history on one screen as two line charts and a calendar. onCreate binds the
 * views, and setupCalendar opens the shared database. loadData then fills the field lists from the
 * "results" and "results_abs_arms_chest" tables; drawChart plots these lists, and addEvents marks
 * days on the calendar as coloured dots. Unless the "isPurchased" preference is true, an
 * interstitial ad is requested, and leaving through back or the up arrow shows that ad first if it
 * has loaded.
 */
package com.jaldarel.workoutformen.results;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jaldarel.workoutformen.R;
import com.jaldarel.workoutformen.utils.DatabaseHelper;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.view.LineChartView;

public class ResultsActivity extends AppCompatActivity {

    private LineChartView courseChart, standaloneChart;
    CompactCalendarView calendarView;
    private SimpleDateFormat monthFormat;
    private TextView monthLabel;

    InterstitialAd interstitialAd;

    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * Holds one entry per row of the "results" table, in cursor order; these lists feed the course
     * chart.
     */
    private ArrayList<Integer> totalAbs = new ArrayList<>();
    private ArrayList<Integer> totalArms = new ArrayList<>();
    private ArrayList<Integer> totalChest = new ArrayList<>();

    /**
     * Runs in step with dailyAbs, dailyArms and dailyChest: index i of each list comes from the
     * same "results_abs_arms_chest" row.
     */
    private ArrayList<String> dateLabels = new ArrayList<>();
    /**
     * Holds the millisecond timestamps of days whose count for that category is above zero; these
     * lists are used only for calendar events.
     */
    private ArrayList<Long> absDays = new ArrayList<>();
    private ArrayList<Long> armsDays = new ArrayList<>();
    private ArrayList<Long> chestDays = new ArrayList<>();

    private ArrayList<Integer> dailyAbs = new ArrayList<>();
    private ArrayList<Integer> dailyArms = new ArrayList<>();
    private ArrayList<Integer> dailyChest = new ArrayList<>();

    /**
     * These hex strings go to Color.parseColor for the chart lines; the calendar dots take their
     * colours from resources instead.
     */
    private String colorAbs = "#AA66CC";
    private String colorArms = "#99CC00";
    private String colorChest = "#ffbb33";


    /**
     * Appends to the field lists without clearing them, so a second call would double every list.
     * It needs database, which setupCalendar sets.
     */
    private void loadData() {
        /** Load totalAbs etc */
        Cursor cursor = database.query("results", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            // Column indexes are looked up once per cursor, since every row shares them.
            int colIndexTotalAbs = cursor.getColumnIndex("total_exercise_abs");
            int colIndexTotalArms = cursor.getColumnIndex("total_exercise_arms");
            int colIndexTotalChest = cursor.getColumnIndex("total_exercise_chest");

            do {
                totalAbs.add(cursor.getInt(colIndexTotalAbs));
                totalArms.add(cursor.getInt(colIndexTotalArms));
                totalChest.add(cursor.getInt(colIndexTotalChest));
            } while (cursor.moveToNext());
        }
        cursor.close();

        /** Load data from results_abs_arms_chest */
        Cursor dailyCusros = database.query("results_abs_arms_chest", null, null, null, null, null, null);
        if (dailyCusros.moveToFirst()) {
            int colIndexDate = dailyCusros.getColumnIndex("date");
            int colIndexAbs = dailyCusros.getColumnIndex("exercise_abs");
            int colIndexArms = dailyCusros.getColumnIndex("exercise_arms");
            int colIndexChest = dailyCusros.getColumnIndex("exercise_chest");
            // The date column holds epoch milliseconds; SimpleDateFormat.format accepts the Long
            // and renders it as day/month/year in the default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            do {
                dateLabels.add(sdf.format(dailyCusros.getLong(colIndexDate)));
                dailyAbs.add(dailyCusros.getInt(colIndexAbs));
                dailyArms.add(dailyCusros.getInt(colIndexArms));
                dailyChest.add(dailyCusros.getInt(colIndexChest));
                // A day is marked for a category only when its count is positive, so a row with
                // abs 0, arms 15 and chest 0 adds its date to armsDays alone.
                if (dailyCusros.getInt(colIndexAbs) > 0) {
                    absDays.add(dailyCusros.getLong(colIndexDate));
                }
                if (dailyCusros.getInt(colIndexArms) > 0) {
                    armsDays.add(dailyCusros.getLong(colIndexDate));
                }
                if (dailyCusros.getInt(colIndexChest) > 0) {
                    chestDays.add(dailyCusros.getLong(colIndexDate));
                }
            } while (dailyCusros.moveToNext());
        }
        dailyCusros.close();
    }

    private void bindViews() {
        Toolbar toolbar = findViewById(R.id.toolbar_results);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        courseChart = findViewById(R.id.chart_course);
        standaloneChart = findViewById(R.id.chart_standalone);
        monthLabel = findViewById(R.id.text_view_results_calendar_month);
        calendarView = findViewById(R.id.compactcalendar_view);
    }

    private void setupAds() {
        // Showing ads if is not purchased
        boolean isPurchased = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isPurchased", false);
        // Created even when the app is purchased, so onBackPressed can always call isLoaded();
        // with no ad requested, back goes up directly.
        interstitialAd = new InterstitialAd(this);

        if (!isPurchased) {
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Leave the screen once the ad has been dismissed
                    NavUtils.navigateUpFromSameTask(ResultsActivity.this);
                }

                @Override
                public void onAdLoaded() {
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Adds one event dot of the given colour per timestamp; an empty list adds nothing and
     * triggers no redraw.
     */
    void addEvents(ArrayList<Long> days, int color) {
        for (int i = 0; i < days.size(); i++) {
            Event event = new Event(color, days.get(i), "");
            // Only the last event triggers a redraw of the calendar
            if (i == (days.size() - 1)) {
                calendarView.addEvent(event, true);
            } else {
                calendarView.addEvent(event, false);
            }

        }
    }

    /**
     * Fills chartView with three cubic, filled lines for abs, arms and chest. A value of 0 plots
     * entries 0 to 29 by position on an unlabelled x axis. Any other value plots every entry and
     * labels x with exerciseDates, so exerciseDates may be null only when value is 0.
     */
    void drawChart(ArrayList<String> exerciseDates, ArrayList<Integer> exerciseAbs,
                   ArrayList<Integer> exerciseArms, ArrayList<Integer> exerciseChest,
                   LineChartView chartView, byte value) {

        ArrayList<Float> listOfAbs = new ArrayList<>();
        ArrayList<Float> listOfArms = new ArrayList<>();
        ArrayList<Float> listOfChest = new ArrayList<>();

        List<PointValue> valuesAbs = new ArrayList<>();
        List<PointValue> valuesArms = new ArrayList<>();
        List<PointValue> valuesChest = new ArrayList<>();

        List<AxisValue> axisXDates = new ArrayList<>();

        if (value == 0) {
            for (int i = 0; i < 30; i++) {
                // All three points at index i are added only when the abs count there is nonzero;
                // x stays i, so a skipped index leaves a gap in the lines without shifting later
                // points.
                if (exerciseAbs.get(i) != 0) {
                    valuesAbs.add(new PointValue(i, exerciseAbs.get(i)));
                    valuesArms.add(new PointValue(i, exerciseArms.get(i)));
                    valuesChest.add(new PointValue(i, exerciseChest.get(i)));
                    listOfAbs.add((float) exerciseAbs.get(i));
                }
                if (exerciseArms.get(i) != 0)
                    listOfArms.add((float) exerciseArms.get(i));
                if (exerciseChest.get(i) != 0)
                    listOfChest.add((float) exerciseChest.get(i));
            }
        } else {
            // exerciseDates.size() drives this loop, so each count list needs at least that many
            // entries.
            for (int i = 0; i < exerciseDates.size(); i++) {
                AxisValue temp = new AxisValue(i);
                temp.setLabel(exerciseDates.get(i));
                axisXDates.add(temp);
                valuesAbs.add(new PointValue(i, exerciseAbs.get(i)));
                valuesArms.add(new PointValue(i, exerciseArms.get(i)));
                valuesChest.add(new PointValue(i, exerciseChest.get(i)));
            }
        }

        List<Line> lines = new ArrayList<>();

        Line mLineAbs = new Line(valuesAbs);
        mLineAbs.setColor(Color.parseColor(colorAbs));
        mLineAbs.setCubic(true);
        mLineAbs.setAreaTransparency(0);
        mLineAbs.setStrokeWidth(1);
        mLineAbs.setHasLabels(true);
        mLineAbs.setPointRadius(4);
        mLineAbs.setFilled(true);

        Line mLineArms = new Line(valuesArms);
        mLineArms.setColor(Color.parseColor(colorArms));
        mLineArms.setCubic(true);
        mLineArms.setAreaTransparency(0);
        mLineArms.setStrokeWidth(1);
        mLineArms.setHasLabels(true);
        mLineArms.setPointRadius(4);
        mLineArms.setFilled(true);

        Line mLineChest = new Line(valuesChest);
        mLineChest.setColor(Color.parseColor(colorChest));
        mLineChest.setCubic(true);
        mLineChest.setAreaTransparency(0);
        mLineChest.setStrokeWidth(1);
        mLineChest.setHasLabels(true);
        mLineChest.setPointRadius(4);
        mLineChest.setFilled(true);


        lines.add(mLineAbs);
        lines.add(mLineArms);
        lines.add(mLineChest);

        Axis axisX = new Axis();
        Axis axisY = new Axis();

        axisY.setHasLines(true);
        axisX.setName("DAYS");
        axisY.setName("EXERCISES");

        LineChartData data = new LineChartData();

        // Only the date-labelled axis draws vertical grid lines.
        if (value != 0) {
            axisX = new Axis(axisXDates);
            axisX.setHasLines(true);
        }

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setLines(lines);

        // Setup maximum viewport and current viewport
        Viewport viewport = new Viewport(chartView.getMaximumViewport());
        // Y starts at 0 and x spans 0 to 30, matching the 30 positions of the course chart.
        viewport.bottom = 0;
        viewport.right = 30;
        if (exerciseAbs.size() == 0 && exerciseArms.size() == 0 && exerciseChest.size() == 0) {
            viewport.top = 5;
        } else {
            // Takes the largest value across all three lists. For example, maxima of 12, 8 and 10
            // give a max of 12 and a top of 17. On a tie the chest branch wins, which yields the
            // same number.
            int max;
            if (Collections.max(exerciseAbs) > Collections.max(exerciseArms)) {
                if (Collections.max(exerciseAbs) > Collections.max(exerciseChest)) {
                    max = Collections.max(exerciseAbs);
                } else {
                    max = Collections.max(exerciseChest);
                }
            } else {
                if (Collections.max(exerciseArms) > Collections.max(exerciseChest)) {
                    max = Collections.max(exerciseArms);
                } else {
                    max = Collections.max(exerciseChest);
                }
            }
            viewport.top = (float) (max + 5);
        }

        // The same viewport is both the limit and the starting view, so the chart opens fully
        // zoomed out, and zoom can only narrow it horizontally.
        chartView.setMaximumViewport(viewport);
        chartView.setCurrentViewport(viewport);

        // Turning this off keeps the chart from replacing these bounds with ones fitted to the
        // data when setLineChartData runs.
        chartView.setViewportCalculationEnabled(false);

        chartView.setZoomType(ZoomType.HORIZONTAL);

        // Draw chart
        chartView.setValueSelectionEnabled(true);
        chartView.setLineChartData(data);
    }

    /**
     * Also opens the database that loadData reads, so this method must run before loadData.
     * calendarView and monthLabel must already be bound.
     */
    void setupCalendar() {
        dbHelper = DatabaseHelper.getInstance(this);
        database = dbHelper.getWritableDatabase();

        monthFormat = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
        calendarView.setFirstDayOfWeek(Calendar.MONDAY);
        calendarView.shouldDrawIndicatorsBelowSelectedDays(true);
        calendarView.setUseThreeLetterAbbreviation(true);
        calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // The label comes from the calendar's current month, formatted as month/year.
                monthLabel.setText(monthFormat.format(calendarView.getFirstDayOfCurrentMonth()));
            }

            @Override
            public void onDayClick(Date dateClicked) {
            }
        });
        // Sets the label for the month shown at start, before any scroll has happened.
        monthLabel.setText(monthFormat.format(calendarView.getFirstDayOfCurrentMonth()));
    }

    @Override
    public void onBackPressed() {
        // When an ad is loaded it is shown and leaving waits for the listener's onAdClosed(). Otherwise the
        // activity goes up at once.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            NavUtils.navigateUpFromSameTask(ResultsActivity.this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);

        // Order matters here: bindViews supplies the views that setupCalendar uses, and
        // setupCalendar opens the database before loadData queries it.
        bindViews();
        setupCalendar();
        loadData();

        // The course chart passes null labels with mode 0; the daily chart passes mode 1 with one
        // date label per row.
        drawChart(null, totalAbs, totalArms, totalChest, courseChart, (byte) 0);
        drawChart(dateLabels, dailyAbs, dailyArms, dailyChest, standaloneChart, (byte) 1);

        addEvents(absDays, getResources().getColor(R.color.results_pink));
        addEvents(armsDays, getResources().getColor(R.color.results_green));
        addEvents(chestDays, getResources().getColor(R.color.results_yellow));

        setupAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it shows the ad the same way back
        // does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
