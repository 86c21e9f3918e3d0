package com.galravio.cloud_comm.bsj.bean;

/**
 * A phone number sent by the web page through the JS bridge (Gson from {"phone":..}).
 */
public class PhoneNum {
    /**
     * This stays null when the page sends no phone key.
     */
    public String phone;
}
