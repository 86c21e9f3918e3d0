package com.galravio.cloud_comm.bsj.company.interfas;

//登录接口的回调
public interface LoginResult {
    /**
     * Receives a saved login (the JSON text stored by QueryData) picked from the list.
     */
    public void result(String savedLogin);
}
