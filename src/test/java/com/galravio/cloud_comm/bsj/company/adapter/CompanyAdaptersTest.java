/*
 * Builds adapter rows with getView and clicks them to check what each adapter hands to its
 * callbacks. Group rows pass the group id; vehicle rows pass id and status, or type, id and plate;
 * a login row passes the saved JSON text. It also checks that a recycled push-setting row gets its
 * height back and that EmuGroupFragment copes with an empty list and with root ids whose text
 * overlaps. Finally, GroupFragment pages shown in a ViewPager inside a PopupWindow must attach
 * under the pager and count vehicles by page type.
 */
package com.galravio.cloud_comm.bsj.company.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.company.group.EmuGroupFragment;
import com.galravio.cloud_comm.bsj.company.group.GroupFragment;
import com.galravio.cloud_comm.bsj.company.net.SelectReslut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older platform's list adapters: what a row click hands on; fragments paged inside a PopupWindow. */
@RunWith(RobolectricTestRunner.class)
public class CompanyAdaptersTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ListView parent = new ListView(ctx);
    /**
     * Holds the last value a callback reported; each click overwrites it.
     */
    private String got;

    /**
     * Only the two-argument result is recorded, as "content:status".
     */
    private final SelectReslut select = new SelectReslut() {
        public void result(String content, int status) { got = content + ":" + status; }
        public void result(String s, String s1, int status) { }
    };

    /**
     * Passing null as convertView makes the adapter inflate a fresh row on each call.
     */
    private View row(BaseAdapter adapter, int position) {
        return adapter.getView(position, null, parent);
    }

    /**
     * One group (101 under 100) and one vehicle whose E field names group 100; both adapters put
     * the group at row 0.
     */
    private static JSONArray tree() throws Exception {
        return new JSONArray("[{\"VehGroupID\":\"101\",\"FVehGroupID\":\"100\",\"VehGroupName\":\"一车队\"},"
                + "{\"A\":\"3001\",\"C\":\"粤B30001\",\"E\":\"100\",\"Status\":\"1,1,1\"}]");
    }

    @Test
    public void groupRowOpensTheGroupVehicleRowSelects() throws Exception {
        EmuListAdapter emu = new EmuListAdapter(ctx, tree(), select, id -> got = "group " + id);
        assertEquals("一车队", ((TextView) row(emu, 0).findViewById(R.id.layout_list_vehicle_plate)).getText().toString());
        row(emu, 0).performClick();
        assertEquals("group 101", got);
        row(emu, 1).performClick();
        // The vehicle row with Status "1,1,1" reports id 3001 with status 2.
        assertEquals("3001:2", got);

        // ARListAdapter's vehicle callback takes type, id and plate instead; the group callback
        // behaves as before.
        ARListAdapter ar = new ARListAdapter(ctx, tree(), (type, id, plate) -> got = type + ":" + id + ":" + plate, id -> got = "group " + id);
        row(ar, 0).performClick();
        assertEquals("group 101", got);
        row(ar, 1).performClick();
        assertEquals("1:3001:粤B30001", got);
    }

    @Test
    public void loginRowGivesTheSavedLogin() {
        String saved = "{\"account\":\"fleet01\",\"pwd\":\"123456\"}";
        View row = row(new LoginAdapter(ctx, Arrays.asList(saved), s -> got = s), 0);
        assertEquals("fleet01", ((TextView) row.findViewById(R.id.layout_login_item_account)).getText().toString());
        row.performClick();
        assertEquals(saved, got);
    }

    @Test
    public void pushRowAfterTheHiddenRowShowsAgain() throws Exception {
        // Row 0 (id 27) is the row this adapter hides. Its view is reused for row 1, which must
        // get WRAP_CONTENT height back.
        PushSettingAdapter push = new PushSettingAdapter(ctx, new JSONArray("[{\"id\":\"27\"},{\"id\":\"1\"}]"), null);
        View recycled = push.getView(1, row(push, 0), parent);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, recycled.getLayoutParams().height);
    }

    @Test
    public void groupTreeWithoutVehiclesOpensAGroupAndComesBack() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EmuGroupFragment f = new EmuGroupFragment();
        // The first call with empty arrays must not fail; the second replaces its data.
        f.setList(activity, new JSONArray(), new JSONArray(), select); // groups not loaded yet
        // roots "100" and "10": one is part of the other's text
        f.setList(activity, new JSONArray("[{\"VehGroupID\":\"101\",\"FVehGroupID\":\"100\"},"
                + "{\"VehGroupID\":\"11\",\"FVehGroupID\":\"10\"}]"), new JSONArray(), select);
        // commitNow attaches the fragment at once, so its view exists for the lookups below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        ListView list = f.getView().findViewById(R.id.fragment_group_listview);
        // Each root group gives its own row, so there are two rows.
        assertEquals(2, list.getAdapter().getCount());
        // Opening a group must show the back row with its label.
        list.getAdapter().getView(0, null, list).performClick();
        TextView back = f.getView().findViewById(R.id.vehiclenum);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals("返回上一级", back.getText().toString());
    }

    @Test
    public void pagesFragmentsInsideAPopupWindow() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // A ViewPager needs an id before a fragment adapter can place pages in it.
        pager.setId(View.generateViewId());
        PopupWindow window = new PopupWindow(pager, 600, 800);
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        List<Fragment> pages = new ArrayList<>();
        for (int type = 1; type <= 2; type++) {
            GroupFragment f = new GroupFragment();
            // The page type decides what each page lists. Page 1 counts one online vehicle out of
            // the two given: 3001, with Status "0,1,1".
            f.pageType = type;
            f.setList(activity, new JSONArray("[{\"A\":\"3001\",\"C\":\"粤B30001\",\"Status\":\"0,1,1\"},"
                    + "{\"A\":\"3002\",\"C\":\"粤B30002\",\"Status\":\"0,0,0\"}]"), select);
            pages.add(f);
        }
        // The first idle lets the popup settle before the adapter is set; the second runs the
        // pager's fragment transaction so the pages get views.
        shadowOf(Looper.getMainLooper()).idle();
        pager.setAdapter(new FragmentAdapter(activity.getSupportFragmentManager(), pages));
        shadowOf(Looper.getMainLooper()).idle();

        View online = pages.get(0).getView();
        assertSame(pager, online.getParent());
        assertSame(pager, pages.get(1).getView().getParent());
        assertEquals("在线车辆:1辆", ((TextView) online.findViewById(R.id.vehiclenum)).getText().toString());
        ListView list = online.findViewById(R.id.fragment_group_listview);
        list.getAdapter().getView(0, null, list).performClick();
        // Row 0 of page 1 is vehicle 3001, reported with status 1.
        assertEquals("3001:1", got);
    }
}
