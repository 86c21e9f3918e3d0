/*
 * Callback passing an integer code and a JSON array through a method named Content.
 */
package com.galravio.cloud_comm.bsj.company.interfas;

import org.json.JSONArray;

public interface CloudSearchResult {
    public void Content(int code,JSONArray content);
}
