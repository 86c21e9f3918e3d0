package com.galravio.cloud_comm.bsj.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 保险公司列表 (Gson from the server's {"obj":[{"id":..,"name":..}]}), passed to CloudInsuranceActivity as an extra.
 */
public class InsuranceCompany implements Serializable {
    /**
     * Gson leaves this null when the reply has no obj. Item must stay Serializable too, or putting
     * this into an extra fails.
     */
    private List<Item> obj;

    public List<Item> getObj() {
        return obj;
    }

    /** One entry: id and name. */
    public static class Item implements Serializable {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
