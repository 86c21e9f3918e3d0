// Stand-in for AChartEngine (org.achartengine.renderer): how one series/slice is drawn.
package org.achartengine.renderer;

/** Colour of one slice. */
public class SimpleSeriesRenderer {
    private int color = 0xff3366cc;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
