/*
 * Callback delivering an integer code with an emuResult JSON array.
 */
package com.galravio.cloud_comm.bsj.company.interfas;

import org.json.JSONArray;

public interface EmuResult {
    public void content(int code,JSONArray emuResult);
}
