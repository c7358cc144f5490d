/*
 * Base for server response models: Gson fills statusCode from the "status_code" field, and
 * isSuccessful compares it with Common.STATUS_CODE_SUCCESS.
 */
package com.lanbenia.shiwu.data.model;

import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.annotations.SerializedName;
import com.lanbenia.shiwu.Common;

public abstract class AbstractBaseData {

    @SerializedName("status_code")
    public int statusCode = 0;

    public String desc = "";

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isSuccessful() {
        return statusCode == Common.STATUS_CODE_SUCCESS;
    }

    /**
     * Passing true makes a failed check also show a toast through handleStatusCode; the returned
     * result is the same either way.
     */
    public boolean isSuccessful(boolean handleCode) {
        final boolean successful = statusCode == Common.STATUS_CODE_SUCCESS;
        if (handleCode && !successful)
            handleStatusCode();
        return successful;
    }

    public void handleStatusCode() {
        // A null or empty desc falls back to the text Common.getResultText gives for the code.
        ToastUtils.showShort(TextUtils.isEmpty(desc) ? Common.getResultText(Utils.getApp(), statusCode) : desc);
    }
}
