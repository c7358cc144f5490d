package com.draveto.module.smartapp.style.defaultstyle.user.api;

import com.draveto.module.smartapp.style.defaultstyle.user.Constant;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Common part of every reply of the user and payment server.
 */
public class BaseResult {

    @Expose
    @SerializedName("status_code")
    public int status_code;

    @Expose
    @SerializedName("desc")
    public String desc;

    public boolean isSuccessful() {
        return status_code == Constant.STATUS_CODE_SUCCESS;
    }
}
