/*
 * setPieChart adds titles[i] and values[i] to one series and a renderer coloured colors[i], so
 * slice i and renderer i match by index. titles and colors must be at least as long as values, or
 * an ArrayIndexOutOfBoundsException is thrown. Empty values gives a chart with no slices.
 */
package com.galravio.cloud_comm.bsj.widget;

import android.content.Context;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Builds an achartengine pie chart view: one slice per value, named by titles[i], drawn in colors[i].
 */
public class PieChartView {

    public static GraphicalView setPieChart(Context context, double[] values, String[] titles, int[] colors) {
        CategorySeries series = new CategorySeries("");
        DefaultRenderer renderer = new DefaultRenderer();
        for (int i = 0; i < values.length; i++) {
            series.add(titles[i], values[i]);
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(colors[i]);
            renderer.addSeriesRenderer(r);
        }
        return ChartFactory.getPieChartView(context, series, renderer);
    }
}
