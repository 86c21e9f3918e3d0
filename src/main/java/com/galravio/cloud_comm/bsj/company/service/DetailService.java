/*
 * Runs one vehicle detail query per listener: setDetailListener stores the vehicle id, login text
 * and callback, then opens a TCP connection. On connect, a type 3 request for that vehicle is
 * sent. The first data reply closes the socket and is passed on as parsed text with code 0, while
 * key 1 or key 4 events report code 1 with an empty string.
 */
package com.galravio.cloud_comm.bsj.company.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.galravio.cloud_comm.bsj.application.TrackingApiConfig;
import com.galravio.cloud_comm.bsj.company.interfas.DetailResult;
import com.galravio.cloud_comm.bsj.company.net.MakePackage;
import com.galravio.cloud_comm.bsj.company.net.SocketResult;
import com.galravio.cloud_comm.bsj.company.net.SocketTCP;

import org.xutils.common.util.LogUtil;

public class DetailService extends Service {

    private SocketTCP socketTCP;
    private DetailResult detailResult;
    private String vehicleid;
    private String loginTcp;
    private DetailBinder binder = new DetailBinder();

    /**
     * Cleared in onDestroy when a socket exists, which stops code-1 reports for events that arrive
     * after the service is destroyed.
     */
    private boolean isSend = true;


    public class DetailBinder extends Binder {
        public DetailService getService() {
            return DetailService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private void initData() {
        // A query still open for an earlier listener is closed, so only its replacement reports.
        if (socketTCP != null) {
            socketTCP.closeSocket();
        }
        socketTCP = new SocketTCP(TrackingApiConfig.TRACKING_COMMON_CENTER,socketResult,loginTcp);

    }

    SocketResult socketResult = new SocketResult() {
        @Override
        public void content(int key, byte[] bys) {
            MakePackage makePackage;
            switch (key) {
                case 0:
                    makePackage = new MakePackage();
                    // The request carries only the vehicle id stored by setDetailListener.
                    byte[] demandBytes = makePackage.generalPackage(3, vehicleid);
                    socketTCP.sendPkg(demandBytes);
                    break;
                case 1:
                    if (detailResult != null && isSend)
                        detailResult.content(1, "");
                    break;
                case 3:
                    // Closing before parsing ends the query at its first reply.
                    socketTCP.closeSocket();
                    makePackage = new MakePackage();
                    String detailValuse = makePackage.parseBytes(bys);
                    if (detailResult != null)
                        detailResult.content(0, detailValuse);
                    break;
                case 4:
                    if (detailResult != null && isSend)
                        detailResult.content(1, "");
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (socketTCP != null) {
            socketTCP.closeSocket();
            isSend = false;
        }
        LogUtil.d("--->DateilService");
    }

    @Override
    public int onStartCommand(Intent intent,int flags,int startId){
        return START_STICKY;
    }

    /**
     * All three values must be set before initData, because the connect callback reads vehicleid
     * and the socket is built with loginTcp.
     */
    public void setDetailListener(DetailResult detailResult,String vid,String tcpLongin) {
        this.detailResult = detailResult;
        vehicleid = vid;
        loginTcp = tcpLongin;
        initData();
    }

}
