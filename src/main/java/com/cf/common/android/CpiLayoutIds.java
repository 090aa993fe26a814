package com.cf.common.android;

import com.privinex.decopic.R;

/**
 * Layouts of the CPI ad screen.
 */
public final class CpiLayoutIds {
    public static final int cpi_dialog_01 = R.layout.cpi_dialog_01;
}
