/*
 * Holds a response envelope of code, msg and timestamp Strings plus a ZyAdListDataBean payload,
 * each with a plain getter and setter and no validation; every field stays null until set.
 */
package com.zy.advert.basics.configs.adconfigbean;

public class ZyAdListBean {

    private String code;
    private String msg;
    private String timestamp;
    private ZyAdListDataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public ZyAdListDataBean getData() {
        return data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setData(ZyAdListDataBean data) {
        this.data = data;
    }

}
