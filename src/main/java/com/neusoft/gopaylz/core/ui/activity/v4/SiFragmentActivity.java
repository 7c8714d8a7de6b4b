package com.neusoft.gopaylz.core.ui.activity.v4;

import com.neusoft.gopaylz.core.ui.activity.SiActivity;

/**
 * Base of the screens that host fragments (the home screen).
 */
public abstract class SiFragmentActivity extends SiActivity {
}
