package com.galravio.cloud_comm.bsj.company.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.galravio.cloud_comm.MapTestSupport;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.bsj.company.service.DataService;
import com.galravio.cloud_comm.bsj.company.service.VehicleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test help of the company monitor: real VehicleService and DataService behind its bindService calls, and its map. */
public final class CompanyTestSupport {
    private CompanyTestSupport() {
    }

    /** Robolectric binds a service only to a binder it is given: hand it the real services. */
    public static void bindServices() {
        bind(VehicleService.class);
        bind(DataService.class);
    }

    /** Hands Robolectric the binder of a real service of this type for bindService. */
    public static <T extends Service> void bind(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        // Runs the service's creation first, so onBind hands out the binder of a live instance;
        // each call makes a new instance.
        T service = Robolectric.setupService(type);
        // The binder is registered for this intent's component, so any bindService naming that
        // service gets the real one.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), service.onBind(intent));
    }

    /**
     * The monitor's map, whose markers awaitRound watches.
     */
    public static AMap map(CompanyMonitorActivity monitor) {
        return MapTestSupport.map(monitor, R.id.activity_monitor_mapview);
    }

    /** Waits until the first real-time round is drawn: the spinner is gone and the vehicle marker is on the map. */
    public static void awaitRound(CompanyMonitorActivity monitor) {
        // The spinner is checked first, so the map is only read once loading is over; both must
        // hold for a full round.
        TestServer.idleUntil(() -> monitor.findViewById(R.id.activity_monitor_imageview_loading).getVisibility() == View.GONE
                && !map(monitor).markers.isEmpty());
    }
}
