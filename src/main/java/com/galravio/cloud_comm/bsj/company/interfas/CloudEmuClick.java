/*
 * Callback reporting an integer close type, id and type strings, and a closable flag.
 */
package com.galravio.cloud_comm.bsj.company.interfas;

public interface CloudEmuClick {
    public void state(int closeType,String id,String type,boolean closable);
}
