/*
 * Lists a vehicle's past trips for a chosen time range and opens a player for the tapped trip.
 * onCreate fills the range from today's midnight to now and queries at once; the query button
 * checks the range through checkRange first. queryTrack fetches QueryTrack, and cutTrips splits
 * the points wherever two consecutive points lie more than ten minutes apart. trip turns each
 * piece into the map the list shows. The trips live in the static listNotes, which feeds the
 * adapter and is the list the tapped position refers to.
 */
package com.galravio.cloud_comm.bsjcloud.company.main;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 历史轨迹: the user picks a time range, the vehicle's track comes from app/App/QueryTrack.json,
 * is cut into trips kept in {@link #listNotes}, and a tap on a trip plays it in CloudPlayActivity.
 */
@ContentView(R.layout.activity_cloud_path)
public class CloudPathActivity extends BaseActivity {

    /** The trips of the last query: "path" (JSON array of points), "plate", "time", "info". */
    public static List<Map<String, String>> listNotes = new ArrayList<>();

    /** A gap longer than this between two points ends a trip. */
    static final long TRIP_GAP = 10 * 60 * 1000;

    @ViewInject(R.id.activity_cloud_path_ll)
    LinearLayout mLlBoth;
    @ViewInject(R.id.activity_cloud_path_start_tv)
    TextView mTvStart;
    @ViewInject(R.id.activity_cloud_path_end_tv)
    TextView mTvEnd;
    @ViewInject(R.id.activity_cloud_path_prompt_tv)
    TextView mTvPrompt;
    @ViewInject(R.id.activity_cloud_path_lv)
    ListView mLvTrips;

    /**
     * Shared by pickTime, checkRange and onCreate, so text written into the fields always parses
     * back with the same pattern.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private String vehId, plate, vehtype;

    @Event({R.id.activity_cloud_path_start_tv, R.id.activity_cloud_path_end_tv})
    private void pickTime(View view) {
        // Passes this activity as the dialog context to the static version.
        pickTime(this, (TextView) view);
    }

    /** Date then time pickers that write "yyyy-MM-dd HH:mm" into tv (also used by CloudARActivity). */
    static void pickTime(final Context context, final TextView tv) {
        final Calendar c = Calendar.getInstance();
        try {
            // If the text does not parse, the calendar stays at now, so the pickers open on the
            // current date and time.
            c.setTime(FORMAT.parse(tv.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Only the date fields change here; hour and minute keep their earlier values
                // until the time picker returns.
                c.set(year, month, day);
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        c.set(Calendar.HOUR_OF_DAY, hour);
                        c.set(Calendar.MINUTE, minute);
                        tv.setText(FORMAT.format(c.getTime()));
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Event(R.id.activity_cloud_path_query_tv)
    private void query(View view) {
        String start = mTvStart.getText().toString();
        String end = mTvEnd.getText().toString();
        String error = checkRange(start, end);
        if (error != null) {
            ToastUtil.showShort(error);
            return;
        }
        // Seconds widen the range to whole minutes: a start of 08:00 becomes 08:00:00 and an end
        // of 09:30 becomes 09:30:59.
        queryTrack(start + ":00", end + ":59");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, mLlBoth);
        }
        plate = getIntent().getStringExtra("plate");
        vehtype = getIntent().getStringExtra("vehtype");
        // The personal monitor sends no vehId: its vehicle is the one logged in.
        if (getIntent().getBooleanExtra("isCompany", false)) {
            vehId = getIntent().getStringExtra("vehId");
        } else {
            // cloudVehID is turned into text to fit the String parameter map.
            vehId = String.valueOf(Resource.cloudVehID);
        }
        super.init(true, "历史轨迹", null, null);
        Calendar c = Calendar.getInstance();
        // End defaults to now and start to midnight of the same day; the minute-only format drops
        // the seconds.
        mTvEnd.setText(FORMAT.format(c.getTime()));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        mTvStart.setText(FORMAT.format(c.getTime()));
        mLvTrips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CloudPathActivity.this, CloudPlayActivity.class);
                // Only the position is sent, and it points into the static listNotes, so it
                // matches the tapped trip only while listNotes is unchanged.
                intent.putExtra("index", position);
                intent.putExtra("vehtype", vehtype == null ? "" : vehtype);
                startActivity(intent);
                showForwardAnim();
            }
        });
        // Skips checkRange; at 00:00 start and end are equal and the request covers just that
        // minute.
        queryTrack(mTvStart.getText() + ":00", mTvEnd.getText() + ":59");
    }

    /**
     * The time-range check: both times must read as "yyyy-MM-dd HH:mm" and the end must come
     * after the start. Returns the message to show, or null when the range is good.
     */
    static String checkRange(String start, String end) {
        try {
            // after is strict, so equal times fail too; for example 10:00 to 10:00 is rejected.
            if (!FORMAT.parse(end).after(FORMAT.parse(start))) {
                return "结束时间必须晚于开始时间";
            }
        } catch (ParseException e) {
            // Any text that does not parse, such as an empty field, gets this message.
            return "请选择开始时间和结束时间";
        }
        return null;
    }

    private void queryTrack(String start, String end) {
        showProgressBar();
        Map<String, String> params = new HashMap<>();
        params.put("vehicleId", vehId);
        params.put("startTime", start);
        params.put("endTime", end);
        CloudRequest.sendRecordRequest(this, "app/App/QueryTrack.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                disMissProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any flag other than 1 keeps the previous trips and only shows msg.
                    if (jsonObject.optInt("flag") != 1) {
                        ToastUtil.showShort(jsonObject.optString("msg"));
                        return;
                    }
                    // Cleared only after a successful response, and before adding, so trips from
                    // an earlier range never mix in.
                    listNotes.clear();
                    listNotes.addAll(cutTrips(jsonObject.optJSONArray("obj"), plate));
                    showTrips();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errorMsg) {
                disMissProgressBar();
                ToastUtil.showShort(errorMsg);
            }
        });
    }

    private void showTrips() {
        // The prompt shows exactly when there are no trips.
        mTvPrompt.setVisibility(listNotes.isEmpty() ? View.VISIBLE : View.GONE);
        mLvTrips.setAdapter(new SimpleAdapter(this, listNotes, android.R.layout.simple_list_item_2,
                new String[]{"time", "info"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    /**
     * Cuts a track (points in time order, "t" as "yyyy-MM-dd HH:mm:ss") into trips: a gap longer
     * than {@link #TRIP_GAP} between two points starts a new trip. Each trip is a Map with "path"
     * (its points as JSON text), "plate", "time" (first ~ last point) and "info" (points, mileage).
     */
    static List<Map<String, String>> cutTrips(JSONArray points, String plate) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        List<Map<String, String>> trips = new ArrayList<>();
        // trip collects the current run of points; last holds the previous point's time in
        // milliseconds.
        JSONArray trip = new JSONArray();
        long last = 0;
        // A null array gives an empty list.
        for (int i = 0; points != null && i < points.length(); i++) {
            JSONObject point = points.optJSONObject(i);
            long time = format.parse(point.optString("t")).getTime();
            // The first point never splits. Points at 08:00:00, 08:05:00 and 08:20:00 give two
            // trips, since 15 minutes exceeds 600000 ms; a gap of exactly 10 minutes stays in the
            // same trip.
            if (trip.length() > 0 && time - last > TRIP_GAP) {
                trips.add(trip(trip, plate));
                trip = new JSONArray();
            }
            trip.put(point);
            last = time;
        }
        // Adds the last run, which the loop never closes itself.
        if (trip.length() > 0) {
            trips.add(trip(trip, plate));
        }
        return trips;
    }

    private static Map<String, String> trip(JSONArray trip, String plate) {
        JSONObject first = trip.optJSONObject(0);
        JSONObject end = trip.optJSONObject(trip.length() - 1);
        // Mileage is the g value of the last point minus that of the first, each read as 0 when
        // missing.
        double mile = end.optDouble("g", 0) - first.optDouble("g", 0);
        Map<String, String> map = new HashMap<>();
        map.put("path", trip.toString());
        map.put("plate", plate);
        map.put("time", first.optString("t") + " ~ " + end.optString("t"));
        // Rounds to one decimal: 12.34 km gives round(123.4) = 123, shown as 12.3.
        map.put("info", trip.length() + "个点  里程:" + Math.round(mile * 10) / 10.0 + "km");
        return map;
    }
}
