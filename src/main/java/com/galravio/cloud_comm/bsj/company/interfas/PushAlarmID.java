/*
 * Callback handing over one vehicle alarm as a JSON object.
 */
package com.galravio.cloud_comm.bsj.company.interfas;

import org.json.JSONObject;

/**
 * 告警推送接口
 */
public interface PushAlarmID {

    public void state(JSONObject vehicleAlarm);

}
