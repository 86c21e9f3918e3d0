package com.galravio.cloud_comm.bsj.company.net;

/**
 * Callback of SocketTCP, always on the main thread. key: 0 connected and logged in (bys null),
 * 1 connect or login failed, 3 a whole frame arrived (bys = the frame), 4 read error or disconnect.
 */
public interface SocketResult {
    void content(int key, byte[] bys);
}
