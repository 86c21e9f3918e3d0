/*
 * Exercises MyPullUpListView's paging with a 50-row adapter in a list laid out at 480 by 800.
 * Direct calls to onScrollStateChanged with the idle state stand in for a fling coming to rest.
 * One-element arrays count the load-more callbacks and hold the reported position, because lambdas
 * can only capture effectively final locals.
 */
package com.galravio.cloud_comm.bsj.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The list asks for the next page when it comes to rest at its end, until the footer is dismissed and new rows come. */
@RunWith(RobolectricTestRunner.class)
public class MyPullUpListViewTest {

    /**
     * Measures and lays out at a fixed size so the list creates child views. Without this, the
     * visible positions would not follow setSelection.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    @Test
    public void loadsMoreAtTheEndUntilTheFooterIsDismissed() {
        MyPullUpListView list = new MyPullUpListView(RuntimeEnvironment.getApplication());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, rows));
        int[] loads = {0};
        int[] position = {-1};
        list.setMyPullUpListViewCallBack(() -> loads[0]++);
        list.setMyPullSelection(p -> position[0] = p);
        layout(list);

        // At the top the last row is not visible, so no load is requested, though the position
        // callback still reports 0.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("not at the end yet", 0, loads[0]);
        assertEquals(0, position[0]);

        // Selecting the last item and laying out again brings the end into view before the idle
        // event is sent.
        list.setSelection(list.getCount() - 1);
        layout(list);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads[0]);
        assertTrue(position[0] > 0);

        // After setDissFooter, coming to rest at the end no longer triggers a load.
        list.setDissFooter();
        list.setSelection(list.getCount() - 1);
        layout(list);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("no load-more once the footer is gone", 1, loads[0]);

        // A new adapter turns paging back on, so resting at its end raises the count to 2.
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, rows));
        list.setSelection(list.getCount() - 1);
        layout(list);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("a new query's rows page again", 2, loads[0]);
    }
}
