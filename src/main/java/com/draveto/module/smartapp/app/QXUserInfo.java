/*
 * Subclass of UserInfo in the app package, adding no fields or behavior.
 */
package com.draveto.module.smartapp.app;

import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;

public class QXUserInfo extends UserInfo {
}
