/*
 * Covers the personal expense screen for vehicle 2001. After login it waits for the progress icon
 * to disappear, then compares the list and total with the server's expenses for the current month.
 * It adds an 88 oil record through the popup and checks that the list, the total and the chart
 * follow. A second case checks the popup's empty-amount toast, and that adding is refused once the
 * reduce button has moved the screen to another month.
 */
package com.galravio.cloud_comm.bsjcloud.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galravio.cloud_comm.MapTestSupport;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.bsjcloud.personal.homepage.CloudCarRecordActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** CloudCarRecordActivity as the home page's record tile starts it (no extras): this month's expenses, and adding one. */
@RunWith(RobolectricTestRunner.class)
public class CloudCarRecordActivityTest {
    private StandInServer server;
    private CloudCarRecordActivity a;

    @Before
    public void setUp() {
        server = TestServer.start();
        // Personal login of vehicle 2001; the activity is then built with no intent extras, as its
        // home tile starts it.
        CloudLogin.login("粤B20001", "123456", 2001);
        a = Robolectric.buildActivity(CloudCarRecordActivity.class).setup().get();
    }

    /** The sum and count of the vehicle's expenses of the current month in the server's data. */
    private long[] thisMonth() {
        // The month prefix of today's date is matched against each expense's insertTime text. For
        // example, two entries of 100 and 50 this month give {150, 2}.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        long sum = 0, count = 0;
        for (Object o : (List<?>) server.data().get("expenses")) {
            Map<?, ?> e = (Map<?, ?>) o;
            if ("2001".equals(e.get("veh")) && String.valueOf(e.get("insertTime")).startsWith(month)) {
                sum += ((Number) e.get("money")).longValue();
                count++;
            }
        }
        return new long[]{sum, count};
    }

    private boolean loaded() {
        // The base progress icon is set GONE once loading has finished; both tests use this as
        // their readiness check.
        return a.findViewById(R.id.activity_base_progress1_iv).getVisibility() == View.GONE;
    }

    @Test
    public void showsThisMonthAndAddsARecord() {
        TestServer.idleUntil(this::loaded);
        ListView lv = a.findViewById(R.id.activity_car_record_lv_cloud);
        long[] before = thisMonth();
        // When the month has no records, before[1] is 0 and only the state after the add is
        // checked.
        if (before[1] > 0) {
            assertEquals(before[1], lv.getAdapter().getCount());
            assertEquals("总支出：" + before[0] + "元", ((TextView) a.findViewById(R.id.activity_car_record_total_charge_tv_cloud)).getText().toString());
        }

        MapTestSupport.click(a.findViewById(R.id.activity_record_img_add_cloud));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.record_dialog_edit_money)).setText("88");
        ((RadioGroup) popup.findViewById(R.id.activity_car_record_type_rg)).check(R.id.activity_car_record_oil_rb);
        ((EditText) popup.findViewById(R.id.record_dialog_edit_remarks)).setText("95号");
        popup.findViewById(R.id.record_dialog_btn_determine).performClick();
        // Waits for the success toast first, then for the adapter count to reach the earlier count
        // plus one, since the list reloads after the add.
        TestServer.idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        TestServer.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == before[1] + 1);
        // The total is the earlier sum plus 88; with 300 before, the label ends in 388元.
        assertEquals("总支出：" + (before[0] + 88) + "元", ((TextView) a.findViewById(R.id.activity_car_record_total_charge_tv_cloud)).getText().toString());
        // newest first: the record just added heads the list
        Map<?, ?> first = (Map<?, ?>) lv.getAdapter().getItem(0);
        assertEquals("88", first.get("Money"));
        assertEquals("95号", first.get("Remark"));
        // After the add the month has at least one record, and the chart view must be visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_carrecord_chart_cloud).getVisibility());
    }

    @Test
    public void refusesAnEmptyAmountAndAnotherMonth() {
        TestServer.idleUntil(this::loaded);
        MapTestSupport.click(a.findViewById(R.id.activity_record_img_add_cloud));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.record_dialog_btn_determine).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        popup.findViewById(R.id.record_dialog_btn_cancel).performClick();

        // The reduce button moves the screen to another month and reloads it. After that, the add
        // button only answers with the refusal toast.
        MapTestSupport.click(a.findViewById(R.id.activity_carrecord_img_reduce_cloud));
        TestServer.idleUntil(this::loaded);
        MapTestSupport.click(a.findViewById(R.id.activity_record_img_add_cloud));
        assertEquals("当前月份不能添加账单", ShadowToast.getTextOfLatestToast());
    }
}
