/*
 * Gson target for the WeChat pay reply. Each field maps one JSON key named in @SerializedName.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of app_bl_wechat_choose_recharge_type: the fields of a WeChat PayReq.
 */
public class GetWeChatPayDataResult extends BaseResult {

    @Expose
    @SerializedName("appid")
    public String appid;

    @Expose
    @SerializedName("partnerid")
    public String partnerId;

    @Expose
    @SerializedName("prepayid")
    public String prepayId;

    /**
     * "package" is a Java keyword, so the field is named packageValue and mapped back to the key
     * by the annotation.
     */
    @Expose
    @SerializedName("package")
    public String packageValue;

    @Expose
    @SerializedName("noncestr")
    public String nonceStr;

    @Expose
    @SerializedName("timestamp")
    public long timestamp;

    @Expose
    @SerializedName("sign")
    public String sign;
}
