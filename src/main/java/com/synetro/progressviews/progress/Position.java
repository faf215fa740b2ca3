package com.synetro.progressviews.progress;

/**
 * Four positions, each mapped to a fixed angle (-90, 180, 0, 90) returned by getAngle.
 */
public enum Position {
    DEFAULT(-90),
    LEFT(180),
    RIGHT(0),
    BOTTOM(90);

    int angle;

    Position(int angle) {
        this.angle = angle;
    }

    public int getAngle() {
        return angle;
    }
}
