/*
 * Callback receiving an integer code and a text content string.
 */
package com.galravio.cloud_comm.bsj.company.interfas;

public interface AlarmClick {

    public void content(int code, String content);
}
