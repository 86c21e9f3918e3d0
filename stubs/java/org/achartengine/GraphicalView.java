// Stand-in for AChartEngine (org.achartengine): the view that draws the chart.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/** Draws a pie: one slice per category, its angle in proportion to its value, labelled with the category. */
public class GraphicalView extends View {
    private final CategorySeries series;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
        super(context);
        this.series = series;
        this.renderer = renderer;
    }

    /**
     * Only the slices and their category labels are drawn, with no legend, which an AChartEngine
     * pie shows by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        double total = 0;
        for (int i = 0; i < series.getItemCount(); i++) {
            total += series.getValue(i);
        }
        if (total <= 0) {
            return;
        }
        float textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        float radius = Math.min(getWidth(), getHeight()) / 2f - textSize * 2;
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        float start = -90;
        for (int i = 0; i < series.getItemCount(); i++) {
            float sweep = (float) (series.getValue(i) / total * 360);
            paint.setColor(i < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(i).getColor() : 0xff999999);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawArc(oval, start, sweep, true, paint);
            if (sweep > 0) {
                double mid = Math.toRadians(start + sweep / 2);
                float r = radius + textSize;
                paint.setColor(0xff333333);
                canvas.drawText(series.getCategory(i), cx + (float) (r * Math.cos(mid)),
                        cy + (float) (r * Math.sin(mid)) + textSize / 3, paint);
            }
            start += sweep;
        }
    }
}
