package com.draveto.module.smartapp.style.defaultstyle.user.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One purchase: buy time in seconds and the days it adds.
 */
public class PayHistory {

    @Expose
    @SerializedName("buy_ts")
    public long buy_ts;

    @Expose
    @SerializedName("recharge_days")
    public int recharge_days;
}
