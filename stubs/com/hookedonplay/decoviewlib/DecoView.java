// Working replacement for the DecoView chart library, which no registry serves: it draws each
// series as an arc of its colour and runs the added events after their delays, animating a series
// to its value, or revealing it, over the event's duration.
package com.hookedonplay.decoviewlib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.EdgeDetail;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.hookedonplay.decoviewlib.util.GenericFunctions;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {
    private final List<SeriesItem> series = new ArrayList<>();
    /**
     * Per series: how much of its sweep an effect has revealed (0 to 1) and the effect's turn in
     * degrees.
     */
    private final List<float[]> reveals = new ArrayList<>();
    private final List<ValueAnimator> animators = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public DecoView(Context context, AttributeSet attrs) {
        // This stub reads no custom XML attributes from attrs, unlike the library's DecoView,
        // which takes settings such as dv_lineWidth from the layout; here each series uses only
        // what its SeriesItem sets, and arcs start at the top and span a full circle.
        super(context, attrs);
        GenericFunctions.initialize(context);
        labelPaint.setTextSize(GenericFunctions.scale(14f));
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Returns the index that events name to act on this series.
     */
    public int addSeries(SeriesItem item) {
        series.add(item);
        reveals.add(new float[]{1f, 0f});
        invalidate();
        return series.size() - 1;
    }

    public List<SeriesItem> getSeries() {
        return series;
    }

    public void addEvent(final DecoEvent event) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                execute(event);
            }
        }, event.getDelay());
    }

    /**
     * Drops the events not yet run, stops the running ones and puts every series back to its
     * initial value and visibility.
     */
    public void executeReset() {
        handler.removeCallbacksAndMessages(null);
        for (ValueAnimator animator : new ArrayList<>(animators)) animator.cancel();
        for (int i = 0; i < series.size(); i++) {
            series.get(i).reset();
            reveals.set(i, new float[]{1f, 0f});
        }
        invalidate();
    }

    private void execute(final DecoEvent event) {
        final SeriesItem item = series.get(event.getIndex());
        final float[] reveal = reveals.get(event.getIndex());
        final float start = item.getPosition();
        item.setVisible(true);
        final DecoEvent.ExecuteEventListener listener = event.getListener();
        if (listener != null) listener.onEventStart(event);

        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(event.getDuration());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                if (event.getEffectType() != null) {
                    reveal[0] = t;
                    reveal[1] = 360f * event.getEffectRotations() * (1 - t);
                } else {
                    item.setPosition(start + (event.getEndPosition() - start) * t);
                }
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animators.remove(animator);
                if (listener != null) listener.onEventEnd(event);
            }
        });
        animators.add(animator);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        for (int i = 0; i < series.size(); i++) {
            SeriesItem item = series.get(i);
            float sweep = 360f * item.getFraction() * reveals.get(i)[0];
            if (!item.isVisible() || (sweep == 0 && !item.showPointWhenEmpty())) continue;
            float startAngle = -90f + reveals.get(i)[1];
            paint.setColor(item.getColor());
            if (item.getChartStyle() == SeriesItem.ChartStyle.STYLE_PIE) {
                paint.setStyle(Paint.Style.FILL);
                bounds.set(left, top, left + size, top + size);
                canvas.drawArc(bounds, startAngle, sweep, true, paint);
                continue;
            }
            float width = item.getLineWidth();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width);
            paint.setStrokeCap(item.isCapRounded() ? Paint.Cap.ROUND : Paint.Cap.BUTT);
            bounds.set(left + width / 2, top + width / 2, left + size - width / 2, top + size - width / 2);
            canvas.drawArc(bounds, startAngle, sweep, false, paint);

            EdgeDetail edge = item.getEdgeDetail();
            if (edge != null) {
                float edgeWidth = width * edge.getRatio();
                float shift = (width - edgeWidth) / 2 * (edge.getEdgeType() == EdgeDetail.EdgeType.EDGE_INNER ? 1 : -1);
                paint.setColor(edge.getColor());
                paint.setStrokeWidth(edgeWidth);
                bounds.inset(shift, shift);
                canvas.drawArc(bounds, startAngle, sweep, false, paint);
            }
            if (item.getSeriesLabel() != null && sweep > 0) {
                double angle = Math.toRadians(startAngle + sweep);
                float radius = (size - width) / 2;
                canvas.drawText(item.getSeriesLabel().getText(),
                        left + size / 2 + radius * (float) Math.cos(angle),
                        top + size / 2 + radius * (float) Math.sin(angle) - labelPaint.ascent() / 2, labelPaint);
            }
        }
    }
}
