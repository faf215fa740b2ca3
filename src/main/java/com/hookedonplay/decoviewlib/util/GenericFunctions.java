/*
 * Keeps the display's scaledDensity, which initialize reads from the Context, and multiplies
 * values by it in scale. Any call to scale before initialize throws IllegalStateException, so the
 * starting value of 3 is never used. Example: 10 at density 2 gives 20.
 */
package com.hookedonplay.decoviewlib.util;

import android.content.Context;

public class GenericFunctions {

    private static float scaledDensity = 3;
    private static boolean initialized = false;

    public static void initialize(Context context) {
        initialized = true;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float scale(float value) {
        checkInitialized();
        return value * scaledDensity;
    }

    public static void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Missing call to GenericFunctions::initialize()");
        }
    }
}
