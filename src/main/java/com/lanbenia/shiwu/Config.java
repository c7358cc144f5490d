package com.lanbenia.shiwu;

/**
 * 应用内固定的服务地址
 */
public class Config {
    // 百度AI的access token由应用自己的服务端下发
    public static final String BAIDU_TOKEN_URL = "http://api.example/baidu/token";
}
