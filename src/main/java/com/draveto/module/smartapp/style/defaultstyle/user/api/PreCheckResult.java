package com.draveto.module.smartapp.style.defaultstyle.user.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of pre_check. is_check_pass: the number may sign in without an SMS code.
 */
public class PreCheckResult extends BaseResult {

    @Expose
    @SerializedName("is_check_pass")
    public boolean is_check_pass;
}
