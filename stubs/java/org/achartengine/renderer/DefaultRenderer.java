// Stand-in for AChartEngine (org.achartengine.renderer): how a pie chart is drawn.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/** The slices' renderers, in the order of the series' categories. */
public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<>();

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }
}
