package com.draveto.module.smartapp.style.defaultstyle.user.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of app_bl_choose_recharge_type: the signed order string handed to PayTask.payV2.
 */
public class GetAliPayDataResult extends BaseResult {

    @Expose
    @SerializedName("pay_url")
    public String pay_url;

    public String getPayUrl() {
        return pay_url;
    }
}
