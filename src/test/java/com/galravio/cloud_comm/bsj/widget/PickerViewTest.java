/*
 * Checks PickerView's drag selection on 24 two-digit hour entries in a 200 by 500 view. drag sends
 * a down event, two moves and an up event 10 ms apart, with the first move at the midpoint. The
 * selection listener stores the latest reported text in the selected field, which the assertions
 * read.
 */
package com.galravio.cloud_comm.bsj.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The picker starts on the middle entry; a drag moves the selection one entry per row and reports it. */
@RunWith(RobolectricTestRunner.class)
public class PickerViewTest {

    private String selected;

    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void dragMovesTheSelectionFromTheMiddle() {
        PickerView picker = new PickerView(RuntimeEnvironment.getApplication());
        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            // Pads single digits, so the entries run from "00" to "23" and the middle one, index
            // 12, is "12".
            hours.add((i < 10 ? "0" : "") + i);
        }
        picker.setData(hours);
        picker.setOnSelectListener(text -> selected = text);
        picker.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 200, 500); // five rows of 100 px

        drag(picker, 250, 150); // up one row: the next hour
        assertEquals("13", selected);

        // Starting from "13", a 200 px downward drag moves back two rows to "11".
        drag(picker, 250, 450); // down two rows
        assertEquals("11", selected);
    }
}
