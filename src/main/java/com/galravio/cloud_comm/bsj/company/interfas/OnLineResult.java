/*
 * Callback passing a code, a string-to-string device map and a loginTcp string.
 */
package com.galravio.cloud_comm.bsj.company.interfas;

import java.util.Map;

public interface OnLineResult {
    public void content(int code,Map<String,String> devices,String loginTcp);
}
