package com.jaldarel.workoutformen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

    public static void advance(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
