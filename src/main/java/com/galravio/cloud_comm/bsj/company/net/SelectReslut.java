package com.galravio.cloud_comm.bsj.company.net;

/** A vehicle picked in a list: content = vehicle id, status = size of the list it was picked from. */
public interface SelectReslut {
    void result(String content, int status);

    void result(String s, String s1, int status);
}
