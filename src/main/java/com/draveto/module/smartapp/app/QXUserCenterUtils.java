/*
 * Declares the app package's subclass of DefaultStyleUserCenterUtils, adding nothing to it.
 */
package com.draveto.module.smartapp.app;

import com.draveto.module.smartapp.style.defaultstyle.DefaultStyleUserCenterUtils;

public class QXUserCenterUtils extends DefaultStyleUserCenterUtils {
}
