package com.galravio.cloud_comm.bsj.company.interfas;

//登录接口的回调
public interface LoginResult {
    /**
     * Receives the login response as a single string.
     */
    public void result(String s);
}
