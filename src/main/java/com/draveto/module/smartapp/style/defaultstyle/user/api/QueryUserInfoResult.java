package com.draveto.module.smartapp.style.defaultstyle.user.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of query_user_bl_pay_info: the purchases and the server time in seconds.
 */
public class QueryUserInfoResult extends BaseResult {

    @Expose
    @SerializedName("pay_history_list")
    public List<PayHistory> pay_history_list;

    @Expose
    @SerializedName("now_ts")
    public long now_ts;
}
