package com.draveto.module.smartapp.style.defaultstyle.user.data;

import com.google.gson.annotations.SerializedName;

/**
 * One membership plan of the VIP center: name, length in days, price in yuan.
 */
public class VipItem {

    @SerializedName("name")
    public String name;

    @SerializedName("days")
    public int days;

    @SerializedName("price")
    public double price;

    @SerializedName("selected")
    public boolean selected;
}
