/*
 * Callback passing an integer index number with a JSON array of content.
 */
package com.galravio.cloud_comm.bsj.company.interfas;

import org.json.JSONArray;

//告警数据缓存的回调
public interface DataResult {
    public void content(int index_num,JSONArray contentJson);
}
