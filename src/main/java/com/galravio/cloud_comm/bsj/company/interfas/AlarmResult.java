/*
 * Callback delivering an integer code with an alarm result JSON array.
 */
package com.galravio.cloud_comm.bsj.company.interfas;

import org.json.JSONArray;

public interface AlarmResult {

    public void content(int code, JSONArray alarmResult);
}
