/*
 * Checks that ResultsActivity draws its two charts and its calendar from the database. The single
 * test seeds per-day totals in results and two dated rows in results_abs_arms_chest, builds the
 * activity, and reads back the chart point values, the date labels, the calendar event colours and
 * the month label. points() and colors() flatten library objects into strings and lists that are
 * easy to compare.
 */
package com.jaldarel.workoutformen.results;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.jaldarel.workoutformen.AppTestSupport;
import com.jaldarel.workoutformen.R;
import com.jaldarel.workoutformen.main_screen.MainActivity;
import com.jaldarel.workoutformen.utils.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

@RunWith(RobolectricTestRunner.class)
public class ResultsActivityTest {

    /**
     * Each point becomes "x:y" with both parts cut to int, joined by spaces, e.g. "0:20 2:10".
     */
    private static String points(Line line) {
        StringBuilder out = new StringBuilder();
        for (PointValue p : line.getValues()) out.append((int) p.getX()).append(':').append((int) p.getY()).append(' ');
        return out.toString().trim();
    }

    private static List<Integer> colors(List<Event> events) {
        List<Integer> colors = new ArrayList<>();
        for (Event event : events) colors.add(event.getColor());
        return colors;
    }

    @Test
    public void chartsAndCalendarComeFromTheStoredResults() throws Exception {
        AppTestSupport.forgetDatabase();
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Days 1 and 3 get totals while day 2 stays all zero. The course chart puts day d at x = d
        // - 1 and leaves out day 2 but keeps day 3's zero chest value, so a day is plotted when
        // any of its totals is non-zero.
        db.execSQL("UPDATE results SET total_exercise_abs = 20, total_exercise_arms = 12, total_exercise_chest = 12 WHERE day = 1");
        db.execSQL("UPDATE results SET total_exercise_abs = 10, total_exercise_arms = 6 WHERE day = 3");
        long today = System.currentTimeMillis();
        // 2 × 24 × 3600 × 1000 = 172,800,000 ms, i.e. two days before now.
        long before = today - 2 * 24 * 3600 * 1000L;
        // The values go by column position: date, abs, arms, chest.
        db.execSQL("INSERT INTO results_abs_arms_chest VALUES (?, 20, 0, 10)", new Object[]{before});
        db.execSQL("INSERT INTO results_abs_arms_chest VALUES (?, 0, 12, 0)", new Object[]{today});

        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class).setup().get();

        LineChartData course = ((LineChartView) results.findViewById(R.id.chart_course)).getLineChartData();
        assertEquals("0:20 2:10", points(course.getLines().get(0)));
        assertEquals("0:12 2:6", points(course.getLines().get(1)));
        assertEquals("0:12 2:0", points(course.getLines().get(2)));

        LineChartView dailyView = results.findViewById(R.id.chart_standalone);
        LineChartData daily = dailyView.getLineChartData();
        assertEquals("0:20 1:0", points(daily.getLines().get(0)));
        assertEquals("0:0 1:12", points(daily.getLines().get(1)));
        assertEquals("0:10 1:0", points(daily.getLines().get(2)));
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        assertEquals(day.format(before), new String(daily.getAxisXBottom().getValues().get(0).getLabelAsChars()));
        assertEquals(day.format(today), new String(daily.getAxisXBottom().getValues().get(1).getLabelAsChars()));
        assertEquals(25f, dailyView.getMaximumViewport().top, 0.01);

        CompactCalendarView calendar = results.findViewById(R.id.compactcalendar_view);
        int pink = results.getResources().getColor(R.color.results_pink);
        int green = results.getResources().getColor(R.color.results_green);
        int yellow = results.getResources().getColor(R.color.results_yellow);
        // One event is added per non-zero column. The earlier day has abs 20 and chest 10, giving
        // pink and yellow, and today has only arms 12, giving green, so pink is abs, green arms
        // and yellow chest.
        assertEquals(List.of(pink, yellow), colors(calendar.getEvents(before)));
        assertEquals(List.of(green), colors(calendar.getEvents(today)));

        SimpleDateFormat month = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
        TextView label = results.findViewById(R.id.text_view_results_calendar_month);
        assertEquals(month.format(calendar.getFirstDayOfCurrentMonth()), label.getText().toString());
        Calendar next = Calendar.getInstance();
        next.setTime(calendar.getFirstDayOfCurrentMonth());
        next.add(Calendar.MONTH, 1);
        // scrollRight moves the calendar one month forward, and the label must follow the new
        // month.
        calendar.scrollRight();
        assertEquals(month.format(next.getTime()), label.getText().toString());

        // Back and up go to the parent that the manifest names (Robolectric does not carry out navigateUpTo).
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(results).getComponent().getClassName());
    }
}
