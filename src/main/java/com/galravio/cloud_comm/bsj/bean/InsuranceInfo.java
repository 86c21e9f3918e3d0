/*
 * Holds the parsed insurance and maintenance reply as a read-only tree: Gson fills the private
 * fields by name from the JSON, and readers use only the getters. A key missing from the reply
 * leaves its field null, or 0 for the one int field, so any level, down to obj and its two parts,
 * may be null.
 */
package com.galravio.cloud_comm.bsj.bean;

/**
 * A vehicle's insurance and maintenance record: Gson from the whole reply of
 * http/ClientCd149/GetInsuranceAndMaintain.json ({"flag":"1","obj":{"insurance":{..},"maintain":{..}}}).
 */
public class InsuranceInfo {
    /**
     * Null when the reply has no "obj" key, so callers must check it before reading insurance or
     * maintain.
     */
    private Obj obj;

    public Obj getObj() {
        return obj;
    }

    /** The "obj" of the reply. */
    public static class Obj {
        /**
         * Either part can be missing on its own; a vehicle with only a maintenance record leaves
         * insurance null.
         */
        private Insurance insurance;
        private Maintain maintain;

        public Insurance getInsurance() {
            return insurance;
        }

        public Maintain getMaintain() {
            return maintain;
        }
    }

    /** 保险: company and type fields hold ids (types comma separated). */
    public static class Insurance {
        private String insuranceCompany;
        private String insuranceNum;
        private String insuranceType;
        private String nextCompany;
        private String nextInsuranceType;
        private String registerDate;
        private String remark;
        /**
         * The only int field. A missing key reads as 0, which looks the same as a 0 sent by the
         * server.
         */
        private int remindSetting;
        /**
         * Kept as text, like the dates and mileages below, so Gson neither parses nor rounds the
         * amount.
         */
        private String totalMoney;

        public String getInsuranceCompany() {
            return insuranceCompany;
        }

        public String getInsuranceNum() {
            return insuranceNum;
        }

        public String getInsuranceType() {
            return insuranceType;
        }

        public String getNextCompany() {
            return nextCompany;
        }

        public String getNextInsuranceType() {
            return nextInsuranceType;
        }

        public String getRegisterDate() {
            return registerDate;
        }

        public String getRemark() {
            return remark;
        }

        public int getRemindSetting() {
            return remindSetting;
        }

        public String getTotalMoney() {
            return totalMoney;
        }
    }

    /** 保养 */
    public static class Maintain {
        /**
         * Dates, intervals and mileages are plain unparsed strings, and a caller must parse them
         * before comparing or computing with them.
         */
        private String firstDate;
        private String nextDate;
        private String firstInterval;
        private String firstMileage;
        private String nextMileage;
        private String remark;
        private String serviceContent;
        private String serviceInterval;
        private String serviceNum;

        public String getFirstDate() {
            return firstDate;
        }

        public String getNextDate() {
            return nextDate;
        }

        public String getFirstInterval() {
            return firstInterval;
        }

        public String getFirstMileage() {
            return firstMileage;
        }

        public String getNextMileage() {
            return nextMileage;
        }

        public String getRemark() {
            return remark;
        }

        public String getServiceContent() {
            return serviceContent;
        }

        public String getServiceInterval() {
            return serviceInterval;
        }

        public String getServiceNum() {
            return serviceNum;
        }
    }
}
