/*
 * Loads membership plans into the public vipList, preferring remote config and falling back to the
 * bundled asset. init clears the list and tries the remote JSON first. It reads the asset only if
 * the remote JSON yields no plans, so one init never mixes the two sources.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.draveto.module.remoteconfig.RemoteConfig;
import com.draveto.module.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Membership plans, from the remote config key "vip_config", else from the bundled
 * smartapp/vip_config.json. Format: {"vip_list": [{"name", "days", "price", "selected"}, ...]}.
 */
public class VipConfig {
    private static final String TAG = "VipConfig";
    private static final String ASSET_PATH = "smartapp/vip_config.json";

    public final List<VipItem> vipList = new ArrayList<>();

    public void init(Context context) {
        vipList.clear();
        if (!parse(RemoteConfig.getConfigParams(context, RemoteConfig.KEY_VIP_CONFIG))) {
            parse(FileUtils.readAssetsTextFile(context, ASSET_PATH));
        }
    }

    /**
     * Appends plans and returns true only when the JSON has a non-empty vip_list. Empty text, a
     * null list, an empty list or a parse error all return false and leave vipList untouched.
     */
    private boolean parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            Data data = new Gson().fromJson(json, Data.class);
            if (data != null && data.vipList != null && !data.vipList.isEmpty()) {
                vipList.addAll(data.vipList);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "parse vip_config failed", e);
        }
        return false;
    }

    private static class Data {
        @SerializedName("vip_list")
        List<VipItem> vipList;
    }
}
