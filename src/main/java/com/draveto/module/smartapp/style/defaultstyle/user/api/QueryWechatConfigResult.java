/*
 * Gson-mapped result whose appid field is filled from the JSON key "appid".
 */
package com.draveto.module.smartapp.style.defaultstyle.user.api;

import com.google.gson.annotations.SerializedName;

public class QueryWechatConfigResult extends BaseResult {

    @SerializedName("appid")
    public String appid;
}
