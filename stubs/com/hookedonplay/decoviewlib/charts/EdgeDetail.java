// Part of the working replacement for the DecoView chart library, which no registry serves: a band
// of another colour along the inner or outer edge of a series.
package com.hookedonplay.decoviewlib.charts;

public class EdgeDetail {
    public enum EdgeType {EDGE_INNER, EDGE_OUTER}

    private final EdgeType edgeType;
    private final int color;
    private final float ratio;

    public EdgeDetail(EdgeType edgeType, int color, float ratio) {
        this.edgeType = edgeType;
        this.color = color;
        this.ratio = ratio;
    }

    public EdgeType getEdgeType() {
        return edgeType;
    }

    public int getColor() {
        return color;
    }

    public float getRatio() {
        return ratio;
    }
}
