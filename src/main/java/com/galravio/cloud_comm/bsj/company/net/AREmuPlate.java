package com.galravio.cloud_comm.bsj.company.net;

/** A vehicle row picked in the alarm-record chooser: its type, id and plate. */
public interface AREmuPlate {
    /**
     * Called once per pick with the row's values.
     */
    void content(int vehicleType, String id, String plate);
}
