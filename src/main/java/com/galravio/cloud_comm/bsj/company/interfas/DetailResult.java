package com.galravio.cloud_comm.bsj.company.interfas;

//详情回调接口
public interface DetailResult {
    /**
     * Code 0 with the detail as JSON array text, or code 1 with "" when the query failed.
     */
    public void content(int code,String detail);
}
