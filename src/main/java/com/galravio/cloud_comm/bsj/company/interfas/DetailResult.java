package com.galravio.cloud_comm.bsj.company.interfas;

//详情回调接口
public interface DetailResult {
    /**
     * The second argument is named vehicleid, but DetailInfoActivity parses it as JSON array text
     * when the code is 0.
     */
    public void content(int code,String vehicleid);
}
