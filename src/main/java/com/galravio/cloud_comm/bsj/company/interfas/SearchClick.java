/*
 * Callback passing an integer code together with an id and a name.
 */
package com.galravio.cloud_comm.bsj.company.interfas;

public interface SearchClick {
    public void content(int code,String id,String name);
}
