package com.synetro.progressviews.progress;

/**
 * Listener with two hooks: a reset notice and a float progress update.
 */
public interface ProgressCallback {

    void onReset();

    void onProgress(float value);
}
