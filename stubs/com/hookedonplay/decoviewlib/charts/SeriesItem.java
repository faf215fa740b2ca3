// Part of the working replacement for the DecoView chart library, which no registry serves: one
// arc series with its range, current position and look.
package com.hookedonplay.decoviewlib.charts;

public class SeriesItem {
    public enum ChartStyle {STYLE_DONUT, STYLE_PIE}

    final int color;
    final float minValue;
    final float maxValue;
    final float initialValue;
    final float lineWidth;
    final boolean initialVisibility;
    final ChartStyle chartStyle;
    final boolean capRounded;
    final EdgeDetail edgeDetail;
    final SeriesLabel seriesLabel;
    final boolean showPointWhenEmpty;

    private float position;
    private boolean visible;

    private SeriesItem(Builder builder) {
        color = builder.color;
        minValue = builder.minValue;
        maxValue = builder.maxValue;
        initialValue = builder.initialValue;
        lineWidth = builder.lineWidth;
        initialVisibility = builder.initialVisibility;
        chartStyle = builder.chartStyle;
        capRounded = builder.capRounded;
        edgeDetail = builder.edgeDetail;
        seriesLabel = builder.seriesLabel;
        showPointWhenEmpty = builder.showPointWhenEmpty;
        reset();
    }

    public void reset() {
        position = initialValue;
        visible = initialVisibility;
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = Math.max(minValue, Math.min(maxValue, position));
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The share of the range that the current position fills, from 0 to 1.
     */
    public float getFraction() {
        return (position - minValue) / (maxValue - minValue);
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public ChartStyle getChartStyle() {
        return chartStyle;
    }

    public boolean isCapRounded() {
        return capRounded;
    }

    public EdgeDetail getEdgeDetail() {
        return edgeDetail;
    }

    public SeriesLabel getSeriesLabel() {
        return seriesLabel;
    }

    public boolean showPointWhenEmpty() {
        return showPointWhenEmpty;
    }

    public static class Builder {
        private final int color;
        private float minValue = 0;
        private float maxValue = 100;
        private float initialValue = 0;
        private float lineWidth = 30;
        private boolean initialVisibility = true;
        private ChartStyle chartStyle = ChartStyle.STYLE_DONUT;
        private boolean capRounded = true;
        private EdgeDetail edgeDetail;
        private SeriesLabel seriesLabel;
        private boolean showPointWhenEmpty = true;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.initialValue = initialValue;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public Builder setInitialVisibility(boolean initialVisibility) {
            this.initialVisibility = initialVisibility;
            return this;
        }

        public Builder setChartStyle(ChartStyle chartStyle) {
            this.chartStyle = chartStyle;
            return this;
        }

        public Builder setCapRounded(boolean capRounded) {
            this.capRounded = capRounded;
            return this;
        }

        public Builder addEdgeDetail(EdgeDetail edgeDetail) {
            this.edgeDetail = edgeDetail;
            return this;
        }

        public Builder setSeriesLabel(SeriesLabel seriesLabel) {
            this.seriesLabel = seriesLabel;
            return this;
        }

        public Builder setShowPointWhenEmpty(boolean showPointWhenEmpty) {
            this.showPointWhenEmpty = showPointWhenEmpty;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
