/*
 * Read-only holder that declares getters but no setters for the token and its lifetime.
 */
package com.lanbenia.shiwu.ai.model;

import com.lanbenia.shiwu.data.model.AbstractBaseData;

/**
 * 服务端下发的百度AI access token, expires 为有效秒数
 */
public class BaiToken extends AbstractBaseData {
    private String token;
    private int expires;

    public String getToken() {
        return token;
    }

    public int getExpires() {
        return expires;
    }
}
