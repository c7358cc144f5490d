/*
 * Gson target for the login reply: user id, device id, phone number, avatar URL and creation time.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.api;

import com.draveto.module.smartapp.style.defaultstyle.user.Constant;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of login. UserInfo.updateInfoFromLoginResult copies it into preferences.
 */
public class LoginResult extends BaseResult {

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
    @SerializedName("head_img_url")
    public String head_img_url;

    @Expose
    @SerializedName("create_ts")
    public long create_ts;

    /**
     * A reply can fail isSuccessful() and still ask for a code; this check tells that case apart
     * from other failures.
     */
    public boolean needVerifyCode() {
        return status_code == Constant.STATUS_CODE_NEED_VERIFY_CODE;
    }
}
