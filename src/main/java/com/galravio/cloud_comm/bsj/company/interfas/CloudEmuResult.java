/*
 * Callback delivering an integer code with a device result JSON array.
 */
package com.galravio.cloud_comm.bsj.company.interfas;

import org.json.JSONArray;

public interface CloudEmuResult {

    public void content(int code,JSONArray deviceResult);
}
