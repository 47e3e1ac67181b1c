/*
 * Collects device, app and push settings for an upload and turns them into a JSONObject. Every
 * field is a boxed type that starts as null, and each setter that takes a primitive boxes it, so a
 * field counts as unset until its setter runs. toJSONObject passes each field to putOpt, which
 * skips null values, so unset fields are left out and each key is spelled like its field.
 */
package com.samsung.android.sdk.smp.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's basic data of a clients upload; toJSONObject() names each key after its field and
 * leaves out the ones never set.
 */
public class BasicData {
    /**
     * Boxed types let null mean "not set". A primitive would always emit a default such as 0 or
     * false.
     */
    private Long initsts;
    private String lc;
    private String os;
    private String osv;
    private String ptype;
    private String pid;
    private String dcc;
    private String smcc;
    private String nmcc;
    private String smnc;
    private String nmnc;
    private String model;
    private String csc;
    private String sdkv;
    private String appv;
    private Integer targetSdkLevel;
    /**
     * The setter stores the caller's object by reference, so changes the caller makes before
     * toJSONObject runs show up in the output.
     */
    private JSONObject channel;
    private JSONObject spspolicy;
    private Integer confv;
    private String uid;
    private Boolean optin;
    private Long optintime;
    private Boolean datasaver;
    private Boolean powersaver;
    private String timezone;
    private String connectedOs;
    /**
     * Unlike the other numeric fields, its setter takes an Integer, so a null passed in clears the
     * value and drops the key again.
     */
    private Integer standByBucket;

    public void setInitsts(long initsts) {
        this.initsts = initsts;
    }

    public void setLc(String lc) {
        this.lc = lc;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setDcc(String dcc) {
        this.dcc = dcc;
    }

    public void setSmcc(String smcc) {
        this.smcc = smcc;
    }

    public void setNmcc(String nmcc) {
        this.nmcc = nmcc;
    }

    public void setSmnc(String smnc) {
        this.smnc = smnc;
    }

    public void setNmnc(String nmnc) {
        this.nmnc = nmnc;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setCsc(String csc) {
        this.csc = csc;
    }

    public void setSdkv(String sdkv) {
        this.sdkv = sdkv;
    }

    public void setAppv(String appv) {
        this.appv = appv;
    }

    public void setTargetSdkLevel(int targetSdkLevel) {
        this.targetSdkLevel = targetSdkLevel;
    }

    public void setChannel(JSONObject channel) {
        this.channel = channel;
    }

    public void setSpspolicy(JSONObject spspolicy) {
        this.spspolicy = spspolicy;
    }

    public void setConfv(int confv) {
        this.confv = confv;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setOptin(boolean optin) {
        this.optin = optin;
    }

    public void setOptintime(long optintime) {
        this.optintime = optintime;
    }

    public void setDatasaver(boolean datasaver) {
        this.datasaver = datasaver;
    }

    public void setPowersaver(boolean powersaver) {
        this.powersaver = powersaver;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setConnectedOs(String connectedOs) {
        this.connectedOs = connectedOs;
    }

    /**
     * Passing null here removes standByBucket from the next toJSONObject result.
     */
    public void setStandByBucket(Integer standByBucket) {
        this.standByBucket = standByBucket;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt does nothing for a null value, so for example a BasicData with only
        // setOs("android") yields {"os":"android"}.
        json.putOpt("initsts", initsts);
        json.putOpt("lc", lc);
        json.putOpt("os", os);
        json.putOpt("osv", osv);
        json.putOpt("ptype", ptype);
        json.putOpt("pid", pid);
        json.putOpt("dcc", dcc);
        json.putOpt("smcc", smcc);
        json.putOpt("nmcc", nmcc);
        json.putOpt("smnc", smnc);
        json.putOpt("nmnc", nmnc);
        json.putOpt("model", model);
        json.putOpt("csc", csc);
        json.putOpt("sdkv", sdkv);
        json.putOpt("appv", appv);
        // The key is camelCase to match the field name, unlike the short lower-case keys around
        // it.
        json.putOpt("targetSdkLevel", targetSdkLevel);
        // A nested JSONObject is emitted as an object value, not as a string.
        json.putOpt("channel", channel);
        json.putOpt("spspolicy", spspolicy);
        json.putOpt("confv", confv);
        json.putOpt("uid", uid);
        json.putOpt("optin", optin);
        json.putOpt("optintime", optintime);
        json.putOpt("datasaver", datasaver);
        json.putOpt("powersaver", powersaver);
        json.putOpt("timezone", timezone);
        json.putOpt("connectedOs", connectedOs);
        json.putOpt("standByBucket", standByBucket);
        // A new object is built on each call, so repeated calls reflect the current field values.
        return json;
    }
}
