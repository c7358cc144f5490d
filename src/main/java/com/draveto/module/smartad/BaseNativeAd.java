package com.draveto.module.smartad;

import android.view.ViewGroup;

/**
 * A loaded native ad that shows itself inside the container it is given.
 */
public abstract class BaseNativeAd {

    public abstract void into(ViewGroup container);
}
