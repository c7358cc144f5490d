/*
 * Reads the purchase settings from remote config into a product list and a WeChat Pay flag, which
 * callers then query. The no-argument constructor leaves the list empty and the flag false until
 * init is called. The Context constructor runs init at once.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.draveto.module.remoteconfig.RemoteConfig;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * What can be bought, from the remote config key "pay_config":
 * {"support_wechat_pay": true, "product_list": ["remove_ads", "<position>", ...]}.
 * Without that key nothing is for sale and only Alipay would be offered.
 */
public class PayConfig {
    private static final String TAG = "PayConfig";

    private final List<String> productList = new ArrayList<>();
    private boolean supportWechatPay = false;

    public PayConfig() {
    }

    public PayConfig(Context context) {
        init(context);
    }

    /**
     * Resets first, so a missing or broken config leaves nothing for sale and WeChat Pay off
     * instead of keeping the previous values; init can therefore be rerun.
     */
    public void init(Context context) {
        productList.clear();
        supportWechatPay = false;

        String json = RemoteConfig.getConfigParams(context, RemoteConfig.KEY_PAY_CONFIG);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            // fromJson may return null, which is handled below; malformed JSON throws, is logged,
            // and leaves the reset state.
            Data data = new Gson().fromJson(json, Data.class);
            if (data != null) {
                supportWechatPay = data.supportWechatPay;
                if (data.productList != null) {
                    productList.addAll(data.productList);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "parse pay_config failed", e);
        }
    }

    /**
     * Exact, case-sensitive match against the configured names: "remove_ads" gives true only if
     * that exact entry is in product_list.
     */
    public boolean hasProduct(String position) {
        return productList.contains(position);
    }

    public boolean isNotEmpty() {
        return !productList.isEmpty();
    }

    public boolean isSupportWechatPay() {
        return supportWechatPay;
    }

    private static class Data {
        @SerializedName("support_wechat_pay")
        boolean supportWechatPay;

        @SerializedName("product_list")
        List<String> productList;
    }
}
