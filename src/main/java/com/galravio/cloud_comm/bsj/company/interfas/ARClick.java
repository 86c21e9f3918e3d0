/*
 * Callback receiving an integer code and one organization JSON object.
 */
package com.galravio.cloud_comm.bsj.company.interfas;

import org.json.JSONObject;

//登录 组织切换 接口
public interface ARClick {
    public void content(int code,JSONObject organization);
}
