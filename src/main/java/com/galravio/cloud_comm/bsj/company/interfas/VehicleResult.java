package com.galravio.cloud_comm.bsj.company.interfas;

import org.json.JSONArray;

//车辆列表回调接口
public interface VehicleResult {

    /**
     * The first argument is the vehicle count and the second is the list.
     */
    public void content(int vehicle_Size,JSONArray jsonArray);
}
