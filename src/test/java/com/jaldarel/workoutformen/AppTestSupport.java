package com.jaldarel.workoutformen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldarel.workoutformen.utils.DatabaseHelper;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Shared by the tests: each test gets a fresh database, since DatabaseHelper keeps one instance
 * for the whole process.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static void forgetDatabase() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Moves the clock a second at a time, so that each second gets its animation frame.
     */
    public static void advance(long seconds) {
        for (long i = 0; i < seconds; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Scrolls the list to the row and lays it out, so that the row can be looked at and tapped.
     */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
