/*
 * Callback delivering an integer code with a JSON array of content.
 */
package com.galravio.cloud_comm.bsj.company.interfas;

import org.json.JSONArray;

public interface VehUpdateResult {

    public void content(int code,JSONArray content);
}
