/*
 * Callback delivering a single emuID string through its state method.
 */
package com.galravio.cloud_comm.bsj.company.interfas;

public interface EmuID {
    public void state(String emuID);
}
