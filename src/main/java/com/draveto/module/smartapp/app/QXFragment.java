package com.draveto.module.smartapp.app;

import com.draveto.module.smartapp.style.defaultstyle.DefaultStyleBaseFragment;

/**
 * Adds no members; behaves exactly as DefaultStyleBaseFragment.
 */
public class QXFragment extends DefaultStyleBaseFragment {
}
