package com.galravio.cloud_comm.bsj.company.interfas;

import org.json.JSONArray;

//车辆列表回调接口
public interface VehicleResult {

    /**
     * Code 0 once the list is complete, with the whole vehicle list.
     */
    public void content(int code,JSONArray vehicles);
}
