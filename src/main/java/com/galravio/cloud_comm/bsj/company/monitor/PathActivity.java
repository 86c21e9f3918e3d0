/*
 * Loads a vehicle's track for a chosen time range and lists it as trips. onCreate reads the
 * extras, sets the range from midnight today to now and queries at once; the two pickers edit the
 * start or end Calendar, and the query button repeats the query. A successful reply clears the
 * static listNotes, refills it through cutTrips and rebuilds the list in showTrips. A tapped row
 * passes its position to PlayActivity, which reads the trip from listNotes, so listNotes holds
 * only the last query's trips.
 */
package com.galravio.cloud_comm.bsj.company.monitor;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 历史轨迹 (older platform): pick a time range, load the vehicle's track through the older HTTP
 * API ("History"), cut it into trips (listNotes, read by PlayActivity) and play a trip on tap.
 * Extras: vehicleid, plate, uid, token.
 */
@ContentView(R.layout.activity_path)
public class PathActivity extends BaseActivity {

    /** A point more than this after the previous one starts a new trip. */
    static final long TRIP_GAP_MS = 10 * 60 * 1000;

    /** The trips of the last query: "path" (JSON array text of the points) and "plate". */
    public static List<Map<String, String>> listNotes = new ArrayList<Map<String, String>>();

    /**
     * The same pattern formats the shown range and the from/to request parameters, so the text on
     * screen is exactly what is sent.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    @ViewInject(R.id.activity_path_start_tv)
    private TextView tvStart;
    @ViewInject(R.id.activity_path_end_tv)
    private TextView tvEnd;
    @ViewInject(R.id.activity_path_prompt_tv)
    private TextView tvPrompt;
    @ViewInject(R.id.activity_path_listview)
    private ListView listView;

    private String vehicleid, plate, uid, token;
    /**
     * Both Calendars start at the current time; onCreate then moves start back to midnight, while
     * end stays at the time the screen opened.
     */
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vehicleid = getIntent().getStringExtra("vehicleid");
        plate = getIntent().getStringExtra("plate");
        uid = getIntent().getStringExtra("uid");
        token = getIntent().getStringExtra("token");
        super.init(true, plate + " 历史轨迹", null, null);
        // 默认查询今天零点到现在
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        showRange();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PathActivity.this, PlayActivity.class);
                // The row position is passed as the index into PathActivity.listNotes.
                intent.putExtra("index", position);
                startActivity(intent);
                showForwardAnim();
            }
        });
        query();
    }

    @Event(value = {R.id.activity_path_start_tv, R.id.activity_path_end_tv})
    private void pickTime(View view) {
        // Both time fields share this handler; c is the Calendar of the field that was tapped, and
        // the pickers open on its current value.
        final Calendar c = view.getId() == R.id.activity_path_start_tv ? start : end;
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                // DatePicker months are 0-based like Calendar's, so they can be set directly.
                c.set(year, month, day);
                new TimePickerDialog(PathActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker picker, int hour, int minute) {
                        // Seconds are zeroed because the time picker has no seconds. The pickers
                        // allow any order of start and end; only query checks it.
                        c.set(Calendar.HOUR_OF_DAY, hour);
                        c.set(Calendar.MINUTE, minute);
                        c.set(Calendar.SECOND, 0);
                        showRange();
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Event(R.id.activity_path_query_tv)
    private void onQuery(View view) {
        query();
    }

    private void showRange() {
        tvStart.setText(format.format(start.getTime()));
        tvEnd.setText(format.format(end.getTime()));
    }

    private void query() {
        // Equal start and end are rejected as well, and nothing is sent.
        if (!start.before(end)) {
            ToastUtil.showShort("开始时间必须早于结束时间");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("token", token);
        map.put("id", vehicleid);
        map.put("from", format.format(start.getTime()));
        map.put("to", format.format(end.getTime()));
        showProgressBar();
        TrackingRequest.sendRequest(this, "History", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                disMissProgressBar();
                // Clearing first means a reply that is not a JSON array, or one that fails to
                // parse, leaves an empty list and shows the prompt.
                listNotes.clear();
                if (response.startsWith("[")) {
                    try {
                        // addAll only runs after cutTrips returns, so a bad point or time string
                        // leaves listNotes empty instead of partly filled.
                        listNotes.addAll(cutTrips(new JSONArray(response), plate));
                    } catch (JSONException | ParseException e) {
                        e.printStackTrace();
                    }
                }
                showTrips();
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                // On a request error the previous trips and list stay as they were.
                disMissProgressBar();
                ToastUtil.showShort(error);
            }
        });
    }

    private void showTrips() {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (int i = 0; i < listNotes.size(); i++) {
            try {
                JSONArray path = new JSONArray(listNotes.get(i).get("path"));
                JSONObject first = path.getJSONObject(0);
                JSONObject last = path.getJSONObject(path.length() - 1);
                Map<String, String> row = new HashMap<String, String>();
                // substring(11) drops the date and the space from "yyyy-MM-dd HH:mm:ss", so the
                // end shows only the clock time, such as "10:20:00".
                row.put("title", "行程" + (i + 1) + "：" + first.optString("Time") + " 至 " + last.optString("Time").substring(11));
                // Distance is the difference of the cumulative RunMile readings of the last and
                // first point: 135.0 minus 120.4 shows as "14.6km".
                row.put("info", String.format(Locale.CHINA, "里程：%.1fkm  点数：%d",
                        last.optDouble("RunMile") - first.optDouble("RunMile"), path.length()));
                rows.add(row);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // simple_list_item_2 shows the title on its first line and the distance and point count on
        // the second.
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "info"}, new int[]{android.R.id.text1, android.R.id.text2}));
        tvPrompt.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Cuts a track (points oldest first) into trips: a point more than TRIP_GAP_MS after the
     * previous one starts a new trip.
     */
    static List<Map<String, String>> cutTrips(JSONArray points, String plate) throws JSONException, ParseException {
        // A separate formatter is needed because the method is static and cannot use the
        // activity's format field; the points' Time text has to match this pattern.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        List<Map<String, String>> trips = new ArrayList<Map<String, String>>();
        JSONArray trip = new JSONArray();
        long last = 0;
        for (int i = 0; i < points.length(); i++) {
            JSONObject point = points.getJSONObject(i);
            long time = f.parse(point.getString("Time")).getTime();
            // The length check stops the first point from closing an empty trip. With points at
            // 10:00, 10:05 and 10:20, the 15-minute gap is over ten minutes, so the trips are
            // [10:00, 10:05] and [10:20]; a gap of exactly ten minutes does not split the trip.
            if (trip.length() > 0 && time - last > TRIP_GAP_MS) {
                trips.add(note(trip, plate));
                trip = new JSONArray();
            }
            trip.put(point);
            // The gap is measured from the previous point, not from the trip's start, so a long
            // drive with frequent points stays one trip.
            last = time;
        }
        // This closes the trip still open after the last point; an empty track gives an empty
        // list.
        if (trip.length() > 0) {
            trips.add(note(trip, plate));
        }
        return trips;
    }

    private static Map<String, String> note(JSONArray trip, String plate) {
        Map<String, String> map = new HashMap<String, String>();
        // The trip is kept as JSON text, which showTrips and PlayActivity parse again.
        map.put("path", trip.toString());
        map.put("plate", plate);
        return map;
    }
}
