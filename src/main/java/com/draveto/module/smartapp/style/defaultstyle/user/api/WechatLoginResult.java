/*
 * Response body of wechat_login, holding the account profile that
 * UserInfo.updateInfoFromWechatLoginResult copies into preferences; @Expose and @SerializedName
 * bind each field to its JSON key.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WechatLoginResult extends BaseResult {

    @Expose
    @SerializedName("user_id")
    public long user_id;

    @Expose
    @SerializedName("device_uuid")
    public String device_uuid;

    @Expose
    @SerializedName("phone_num")
    public String phone_num;

    @Expose
    @SerializedName("wechat_nickname")
    public String wechatNickname;

    @Expose
    @SerializedName("head_img_url")
    public String head_img_url;

    /**
     * Seconds since the epoch; UserInfo multiplies it by 1000 before storing it.
     */
    @Expose
    @SerializedName("create_ts")
    public long create_ts;

    @Expose
    @SerializedName("now_ts")
    public long now_ts;

}
