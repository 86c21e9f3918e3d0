/*
 * Callback passing a code, an insertion-ordered map of vehicle JSON objects, and an int array.
 */
package com.galravio.cloud_comm.bsj.company.interfas;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public interface VehCloudResult {
    public void content(int code, LinkedHashMap<String, JSONObject> vehicles_Map, int[] arrNum);
}
