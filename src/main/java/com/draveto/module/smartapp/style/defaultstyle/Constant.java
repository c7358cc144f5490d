/*
 * Holds a shared string key for the banner VIP-permission position.
 */
package com.draveto.module.smartapp.style.defaultstyle;

public class Constant {



    public static final String AD_BANNER_REQUEST_VIP_PERMISSION = "ad_banner_request_vip_permission";

}
