/*
 * Republishes the view ids of the CPI ad dialog layout from the generated R class, under this
 * package.
 */
package com.cf.common.android;

import com.privinex.decopic.R;

/**
 * Views of the CPI ad dialog.
 */
public final class CpiViewIds {
    public static final int cpiad_main_banner = R.id.cpiad_main_banner;
    public static final int cpiad_install_btn = R.id.cpiad_install_btn;
    public static final int cpiad_cancell_btn = R.id.cpiad_cancell_btn;
    public static final int cpiad_close_btn = R.id.cpiad_close_btn;
}
