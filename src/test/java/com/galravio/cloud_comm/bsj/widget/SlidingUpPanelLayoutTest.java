/*
 * Builds a SlidingUpPanelLayout in code with a plain main view and a panel whose first child, 60
 * px tall, is the drag view. It lays the layout out at 480 by 800 and checks the panel's top when
 * collapsed, anchored and expanded. It also checks the order of the listener events. Layout is
 * repeated after every state change, because the panel's top is only read after a layout pass.
 */
package com.galravio.cloud_comm.bsj.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The panel goes to the anchor when asked, and a drag on its drag view slides it and settles it expanded. */
@RunWith(RobolectricTestRunner.class)
public class SlidingUpPanelLayoutTest {

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    @Test
    public void anchorsAndDragsToExpanded() {
        Context context = RuntimeEnvironment.getApplication();
        SlidingUpPanelLayout layout = new SlidingUpPanelLayout(context);
        LinearLayout panel = new LinearLayout(context);
        View drag = new View(context);
        // setDragView takes an id, so the drag view is given a generated one.
        drag.setId(View.generateViewId());
        panel.addView(drag, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
        // Child order matters: the panel is added second and is the child whose top moves in the
        // checks below.
        layout.addView(new View(context));
        layout.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setDragView(drag.getId());
        List<String> events = new ArrayList<>();
        layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            public void onPanelSlide(View p, float offset) { events.add("slide"); }
            public void onPanelHidden(View p) { events.add("hidden"); }
            public void onPanelExpanded(View p) { events.add("expanded"); }
            public void onPanelCollapsed(View p) { events.add("collapsed"); }
            public void onPanelAnchored(View p) { events.add("anchored"); }
        });
        layout(layout);
        int collapsedTop = panel.getTop();
        // Collapsed, 68 dp of the panel shows at the bottom. At density 1.0, for example, the top
        // is 800 - 68 = 732.
        assertEquals("collapsed: 68dp of the panel shows",
                800 - (int) (68 * context.getResources().getDisplayMetrics().density), collapsedTop);

        layout.setAnchorPoint(0.5f);
        layout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        layout(layout);
        int anchoredTop = panel.getTop();
        // With anchor 0.5 the panel rises by half its collapsed top. A collapsed top of 732 gives
        // 732 - 366 = 366.
        assertEquals(collapsedTop - collapsedTop / 2, anchoredTop);
        // Moving to the anchor records one slide and then anchored.
        assertEquals(List.of("slide", "anchored"), events);

        events.clear();
        long t = SystemClock.uptimeMillis();
        // The down event lands 10 px into the drag view, which starts at the panel's top. The
        // moves pull it up to y 10 and the up event releases it there, so the panel settles at the
        // top.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, anchoredTop + 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, anchoredTop - 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 10, 0));
        layout(layout);
        assertEquals(0, panel.getTop());
        assertEquals("expanded", events.get(events.size() - 1));
    }
}
