/*
 * Holds the same envelope shape as ZyAdListBean, with code, msg and timestamp Strings, but carries
 * a ZyConfigDataBean payload; setters store values as given, and unset fields stay null.
 */
package com.zy.advert.basics.configs.adconfigbean;

public class ZyConfigBean {

    private String code;
    private String msg;
    private String timestamp;
    private ZyConfigDataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public ZyConfigDataBean getData() {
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

    public void setData(ZyConfigDataBean data) {
        this.data = data;
    }

}
