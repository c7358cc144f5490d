package com.draveto.module.smartapp.style.defaultstyle.user.wechat;

/**
 * WeChat app id of the last login or pay request, used by the SDK entry screens to register.
 */
public class Global {

    public static String gWechatAppId = "";
}
