/*
 * Keeps the company monitor's data fresh for a bound client. The client gets this instance through
 * EmuVehCloudBinder and calls setRespondListener to load groups, counts and alarms and start the
 * 10-second cycle. It may then call setVehListener to follow one group's vehicles. Group replies
 * are kept in arrayEmus and turned into the static vehicleTreeDataList, whose nodes getCounts then
 * fills with online and total numbers. Every success path goes through objArray, so a reply
 * without flag 1 and an obj array reaches no listener; all requests share one error listener that
 * only toasts.
 */
package com.galravio.cloud_comm.bsjcloud.company.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.company.interfas.AlarmResult;
import com.galravio.cloud_comm.bsj.company.interfas.CloudEmuResult;
import com.galravio.cloud_comm.bsj.company.interfas.CloudSearchResult;
import com.galravio.cloud_comm.bsj.company.interfas.OnLineResult;
import com.galravio.cloud_comm.bsj.company.interfas.VehCloudResult;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsjcloud.adapter.TreeAdapter;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound service of the company cloud monitor (after VehicleService): loads the account's groups
 * (app/App/getVehGroup.json), its vehicles for the counts and per-group "(online/total)" texts and
 * for a group's vehicle table (app/App/getVehInfo.json), the search (getVehInfo.json with keyword)
 * and the real-time alarms (app/App/getAlarmInfo.json), and hands them to the registered listeners.
 * While bound it reloads counts, alarms and the chosen group's vehicles every 10 s.
 */
public class EmuVehCloudService extends Service {

    /** The group tree shown by TreeAdapter in CloudSelectVehicleActivity. */
    public static List<TreeAdapter.Node> vehicleTreeDataList = new ArrayList<TreeAdapter.Node>();

    /**
     * Used both for the first post in setRespondListener and for every re-post at the end of
     * refresh.
     */
    private static final long REFRESH_MS = 10 * 1000L;

    private Context context;
    private JSONArray arrayEmus;
    private CloudEmuResult emuResult;
    private OnLineResult onLineResult;
    private AlarmResult alarmResult;
    private VehCloudResult vehCloudResult;
    private String groupId;
    /**
     * Bound to the main looper, so refresh and the requests it starts are issued on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final EmuVehCloudBinder binder = new EmuVehCloudBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    /**
     * Loads the groups (then the counts) and the real-time alarms, and starts the periodic refresh.
     */
    public void setRespondListener(CloudEmuResult emuResult, OnLineResult onLineResult, AlarmResult alarmResult) {
        this.emuResult = emuResult;
        this.onLineResult = onLineResult;
        this.alarmResult = alarmResult;
        getEmuArray();
        getAlarms();
        // Removing first keeps a single pending refresh when this is called again; otherwise each
        // call would add another 10 s loop.
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, REFRESH_MS);
    }

    /**
     * Loads the vehicles of a group (and its subgroups): content(1, map by id, {all, online,
     * offline, expired}), then content(2, ...) on every refresh.
     */
    public void setVehListener(VehCloudResult vehCloudResult, String groupId) {
        this.vehCloudResult = vehCloudResult;
        // groupId is also what a pending reply is compared against, so choosing another group here
        // makes replies for the old one drop.
        this.groupId = groupId;
        getGroupVehicles(1);
    }

    /** Looks the keyword up in plate / SIM / name: Content(1, matching vehicles). */
    public void setSearchListener(final CloudSearchResult searchResult, String keyword) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("keyword", keyword);
        // Not part of the periodic refresh: each call sends one search and answers at most once.
        CloudRequest.sendRecordRequest(context, "app/App/getVehInfo.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                JSONArray obj = objArray(response);
                if (obj != null) {
                    searchResult.Content(1, obj);
                }
            }
        }, errorListener);
    }

    private void getEmuArray() {
        CloudRequest.sendRecordRequest(context, "app/App/getVehGroup.json", null, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                JSONArray obj = objArray(response);
                if (obj == null) {
                    return;
                }
                // An empty list goes to the listener with code 0 and leaves arrayEmus as it was,
                // so no tree is built and no counts are requested.
                if (obj.length() == 0) {
                    if (emuResult != null) emuResult.content(0, obj);
                    return;
                }
                // Set before buildTree and getCounts, which both read it.
                arrayEmus = obj;
                buildTree();
                getCounts();
                if (emuResult != null) emuResult.content(1, arrayEmus);
            }
        }, errorListener);
    }

    /** Counts over all the account's vehicles: "all*online*offline*expired" and per group "(online/total)". */
    private void getCounts() {
        CloudRequest.sendRecordRequest(context, "app/App/getVehInfo.json", null, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                JSONArray vehicles = objArray(response);
                // isUnder below reads arrayEmus, so counts wait until groups have loaded.
                if (vehicles == null || arrayEmus == null) {
                    return;
                }
                int[] all = count(vehicles);
                Map<String, String> perGroup = new HashMap<String, String>();
                // Each node is counted over the whole vehicle array, so a vehicle in a subgroup
                // also counts toward every ancestor. Example: with group B under A, one online
                // vehicle in B gives both A and B (1/1).
                for (TreeAdapter.Node node : vehicleTreeDataList) {
                    JSONArray inGroup = new JSONArray();
                    for (int i = 0; i < vehicles.length(); i++) {
                        JSONObject v = vehicles.optJSONObject(i);
                        if (isUnder(v.optString("e"), node.id)) inGroup.put(v);
                    }
                    int[] c = count(inGroup);
                    node.total = c[0];
                    node.online = c[1];
                    perGroup.put(node.id, "(" + c[1] + "/" + c[0] + ")");
                }
                if (onLineResult != null) {
                    // Totals joined with * in count()'s order, e.g. 10 vehicles with 6 online, 3
                    // offline and 1 expired give 10*6*3*1.
                    onLineResult.content(1, perGroup, all[0] + "*" + all[1] + "*" + all[2] + "*" + all[3]);
                }
            }
        }, errorListener);
    }

    private void getAlarms() {
        CloudRequest.sendRecordRequest(context, "app/App/getAlarmInfo.json", null, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                JSONArray obj = objArray(response);
                if (obj != null && alarmResult != null) {
                    alarmResult.content(0, obj);
                }
            }
        }, errorListener);
    }

    private void getGroupVehicles(final int type) {
        // Captured so the reply can tell whether setVehListener chose another group while the
        // request was in flight.
        final String requested = groupId;
        Map<String, String> map = new HashMap<String, String>();
        map.put("vehGroupID", requested);
        CloudRequest.sendRecordRequest(context, "app/App/getVehInfo.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                JSONArray obj = objArray(response);
                // a reply for a group that is no longer the chosen one is dropped
                if (obj == null || vehCloudResult == null || !requested.equals(groupId)) {
                    return;
                }
                LinkedHashMap<String, JSONObject> map = new LinkedHashMap<String, JSONObject>();
                for (int i = 0; i < obj.length(); i++) {
                    JSONObject v = obj.optJSONObject(i);
                    // Keyed by the decimal id from field a; the LinkedHashMap keeps the server's
                    // order, and a repeated id keeps its first position but the last object.
                    map.put(String.valueOf(v.optLong("a")), v);
                }
                // type is 1 for the load from setVehListener and 2 for refreshes, so the listener
                // receives which case it is.
                vehCloudResult.content(type, map, count(obj));
            }
        }, errorListener);
    }

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // Counts refresh only after groups have loaded; the group list itself is not fetched
            // again here.
            if (arrayEmus != null) getCounts();
            getAlarms();
            // Only once setVehListener has supplied both a group and its listener.
            if (groupId != null && vehCloudResult != null) getGroupVehicles(2);
            // Re-posting at the end keeps the cycle going until onDestroy removes it.
            handler.postDelayed(refresh, REFRESH_MS);
        }
    };

    private final TrackingRequest.ErrorResponseListener errorListener = new TrackingRequest.ErrorResponseListener() {
        @Override
        public void onErrorResponse(String error) {
            ToastUtil.showShort(error);
        }
    };

    /** The obj array of a {flag:1,obj:[...]} reply; null (msg toasted) otherwise. */
    private static JSONArray objArray(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // optJSONArray is null when obj is missing or not an array, so such a reply is treated
            // as a failure too.
            if (object.optInt("flag") == 1 && object.optJSONArray("obj") != null) {
                return object.optJSONArray("obj");
            }
            ToastUtil.showShort(object.optString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** {all, online (p 1,2,4), offline, expired (p 5)} as CloudSelectVehicleActivity sorts them. */
    private static int[] count(JSONArray vehicles) {
        int[] c = new int[4];
        for (int i = 0; i < vehicles.length(); i++) {
            // A vehicle without p reads 0 and is counted offline.
            int p = vehicles.optJSONObject(i).optInt("p");
            c[0]++;
            // Each vehicle lands in exactly one of online, offline or expired, so c[1]+c[2]+c[3]
            // equals c[0]. Example: p values 1, 4, 5, 3 give {4, 2, 1, 1}.
            if (p == 1 || p == 2 || p == 4) {
                c[1]++;
            } else if (p == 5) {
                c[3]++;
            } else {
                c[2]++;
            }
        }
        return c;
    }

    /** Whether group id is group top or one of its subgroups. */
    private boolean isUnder(String id, String top) {
        // Walks up the fVehGroupID chain from id, stopping after 20 steps so a looping chain ends.
        // A group missing from arrayEmus gets parent null, which ends the walk with false.
        for (int depth = 0; id != null && depth < 20; depth++) {
            if (id.equals(top)) return true;
            String parent = null;
            for (int i = 0; i < arrayEmus.length(); i++) {
                // If an id appears twice, the last matching row supplies the parent.
                if (arrayEmus.optJSONObject(i).optString("vehGroupID").equals(id)) {
                    parent = arrayEmus.optJSONObject(i).optString("fVehGroupID");
                }
            }
            id = parent;
        }
        return false;
    }

    /** The groups as tree nodes, each followed by its subgroups (depth first). */
    private void buildTree() {
        List<TreeAdapter.Node> nodes = new ArrayList<TreeAdapter.Node>();
        for (int i = 0; i < arrayEmus.length(); i++) {
            JSONObject g = arrayEmus.optJSONObject(i);
            // A group whose parent id is not itself a known group is treated as a root.
            if (!hasGroup(g.optString("fVehGroupID"))) {
                addNode(nodes, g, null, 0);
            }
        }
        vehicleTreeDataList = nodes;
    }

    private boolean hasGroup(String id) {
        for (int i = 0; i < arrayEmus.length(); i++) {
            if (arrayEmus.optJSONObject(i).optString("vehGroupID").equals(id)) return true;
        }
        return false;
    }

    private void addNode(List<TreeAdapter.Node> nodes, JSONObject g, TreeAdapter.Node parent, int level) {
        TreeAdapter.Node node = new TreeAdapter.Node(g.optString("vehGroupID"), g.optString("vehGroupName"), parent, level);
        nodes.add(node);
        for (int i = 0; i < arrayEmus.length(); i++) {
            JSONObject child = arrayEmus.optJSONObject(i);
            // Every group is checked as a possible child of each node; the level cap of 20 ends
            // recursion if parent links form a cycle.
            if (child.optString("fVehGroupID").equals(node.id) && level < 20) {
                addNode(nodes, child, node, level + 1);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the 10 s cycle so refresh no longer fires once the service is gone.
        handler.removeCallbacks(refresh);
    }

    public class EmuVehCloudBinder extends Binder {
        /**
         * Returns the running instance itself, so a client in the same process calls its methods
         * directly.
         */
        public EmuVehCloudService getService() {
            return EmuVehCloudService.this;
        }
    }
}
