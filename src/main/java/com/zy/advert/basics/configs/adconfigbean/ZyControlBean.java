/*
 * Holds a response envelope of code, msg and timestamp Strings around a ZyControlDataBean payload.
 * Setters store values unchecked, and every field is null until set.
 */
package com.zy.advert.basics.configs.adconfigbean;

public class ZyControlBean {

    private String code;
    private String msg;
    private String timestamp;
    private ZyControlDataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public ZyControlDataBean getData() {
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

    public void setData(ZyControlDataBean data) {
        this.data = data;
    }

}
