/*
 * Tests the end-of-training screen. Totals passed as extras count up in the text views and set
 * four chart series. The continue button opens a time picker, and its OK schedules a daily
 * reminder alarm, stores isReminderAdded and goes to the main screen. Once the reminder is stored,
 * continue and back both go straight to the main screen. Frames are paused and time is advanced by
 * hand, so the counters can be checked part way through their animations.
 */
package com.jaldarel.workoutformen.training_end;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.jaldarel.workoutformen.AppTestSupport;
import com.jaldarel.workoutformen.R;
import com.jaldarel.workoutformen.main_screen.MainActivity;
import com.jaldarel.workoutformen.utils.NotificationPublisher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class EndTrainingActivityTest {
    /**
     * Built in setUp with abs 20, arms 12 and chest 8; the no-counts test replaces it with an
     * activity that has no extras.
     */
    private EndTrainingActivity end;

    @Before
    public void setUp() {
        // With the choreographer paused, frame callbacks do not run on their own, so animations
        // only move when the test advances time.
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EndTrainingActivity.class)
                .putExtra("total_exercise_abs", 20).putExtra("total_exercise_arms", 12).putExtra("total_exercise_chest", 8);
        end = Robolectric.buildActivity(EndTrainingActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) end.findViewById(id)).getText().toString();
    }

    /**
     * Each way off this screen is expected to start MainActivity with after_training set to true;
     * getNextStartedActivity removes the intent it returns, so each call checks a new start.
     */
    private void assertWentToMainScreen() {
        Intent main = shadowOf(end).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("after_training", false));
    }

    @Test
    public void chartAndCountersReachTheTotals() {
        // After advance(4), abs already shows its full 20 while chest still shows 0, so the
        // counters do not finish together; after 6 more, arms and chest have reached their totals
        // too.
        AppTestSupport.advance(4);
        assertEquals("20", text(R.id.text_view_end_training_abs_repeats));
        assertEquals("0", text(R.id.text_view_end_training_chest_repeats));
        AppTestSupport.advance(6);
        assertEquals("12", text(R.id.text_view_end_training_arms_repeats));
        assertEquals("8", text(R.id.text_view_end_training_chest_repeats));

        DecoView chart = end.findViewById(R.id.dynamicArcView);
        assertEquals(4, chart.getSeries().size());
        // Each series is expected visible and at its end position, by index in the order the
        // series were added; the 0.01 tolerance covers float rounding in start + (end - start) *
        // t.
        float[] expected = {100, 100, 50, 20};
        for (int i = 0; i < 4; i++) {
            SeriesItem series = chart.getSeries().get(i);
            assertTrue(series.isVisible());
            assertEquals(expected[i], series.getPosition(), 0.01);
        }
    }

    @Test
    public void aTrainingWithNoCountsShowsZeros() {
        // Built with no extras; even after advancing 10, each counter is expected to read 0.
        end = Robolectric.buildActivity(EndTrainingActivity.class).setup().get();
        AppTestSupport.advance(10);
        assertEquals("0", text(R.id.text_view_end_training_abs_repeats));
        assertEquals("0", text(R.id.text_view_end_training_chest_repeats));
    }

    /**
     * Shared by both reminder tests: taps continue, sets the picker to the given hour and minute,
     * and checks the button colours. It then presses OK, checks that a daily RTC_WAKEUP alarm
     * aimed at NotificationPublisher was set and that the screen moved on to MainActivity, and
     * returns when the alarm first fires.
     */
    private long pickTime(int hour, int minute) {
        end.findViewById(R.id.button_end_training_continue).performClick();
        // getLatestDialog gives the dialog the tap just showed; the cast fails if continue showed
        // anything but a time picker.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // Cancel and OK show in the app's colour, not white on the white dialog.
        assertEquals(end.getColor(R.color.colorPrimary), picker.getButton(DialogInterface.BUTTON_NEGATIVE).getCurrentTextColor());
        assertEquals(end.getColor(R.color.colorPrimary), picker.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        // Pressing the positive button calls the picker's time-set listener with the hour and
        // minute passed to updateTime.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // alarm.operation is the PendingIntent the OK handler passed to AlarmManager, and its
        // saved intent names the receiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) end.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(NotificationPublisher.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertWentToMainScreen();
        return alarm.getTriggerAtMs();
    }

    @Test
    public void firstTapSchedulesTheReminderAndLaterTapsGoStraightToTheMainScreen() {
        // Two minutes ahead keeps the time in the future, so it is expected today; near midnight
        // later falls on the next day, and the DAY_OF_YEAR check still holds because it compares
        // with later, not with now.
        Calendar now = Calendar.getInstance();
        Calendar later = (Calendar) now.clone();
        later.add(Calendar.MINUTE, 2);
        long trigger = pickTime(later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(trigger);
        assertEquals(later.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(later.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
        assertEquals(later.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
        // With this flag stored, the next continue tap is expected to skip the picker.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(end).getBoolean("isReminderAdded", false));

        end.findViewById(R.id.button_end_training_continue).performClick();
        assertWentToMainScreen();
        // onBackPressed is expected to start MainActivity as well.
        end.onBackPressed();
        assertWentToMainScreen();
    }

    @Test
    public void aTimeAlreadyPastIsSetForTomorrow() {
        // Two minutes back is already past, so the alarm is expected one INTERVAL_DAY later:
        // picking 09:58 at 10:00 gives tomorrow at 09:58.
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.MINUTE, -2);
        long trigger = pickTime(earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE));
        long wanted = earlier.getTimeInMillis() + AlarmManager.INTERVAL_DAY;
        // The picker only holds minutes while earlier keeps its seconds and milliseconds, so a gap
        // of up to 60000 ms is allowed.
        assertTrue(Math.abs(trigger - wanted) < 60_000);
    }
}
