/*
 * Maps each advertised service name to its banner drawable resource id, so the CPI ad screen can
 * refer to banners by these constant names.
 */
package com.cf.common.android;

import com.privinex.decopic.R;

/**
 * Banner images of the products the CPI ad screen advertises, by service name.
 */
public final class AdProductIds {
    /**
     * The values come from the generated R class, so each one needs a drawable of exactly that
     * name. Renaming or removing a drawable stops this class from compiling.
     */
    public static final int decopic = R.drawable.cpi_ad_decopic;
    public static final int kokoro = R.drawable.cpi_ad_kokoro;
    public static final int piqup = R.drawable.cpi_ad_piqup;
    public static final int keitei = R.drawable.cpi_ad_keitei;
    public static final int petacal = R.drawable.cpi_ad_petacal;
    public static final int petapic = R.drawable.cpi_ad_petapic;
    public static final int kakeibo = R.drawable.cpi_ad_kakeibo;
    public static final int widgely = R.drawable.cpi_ad_widgely;
    public static final int nyancoin = R.drawable.cpi_ad_nyancoin;
    public static final int mirror = R.drawable.cpi_ad_mirror;
    public static final int kasegunyan = R.drawable.cpi_ad_kasegunyan;
    public static final int homee = R.drawable.cpi_ad_homee;
    public static final int memora = R.drawable.cpi_ad_memora;
    public static final int icoron = R.drawable.cpi_ad_icoron;
    public static final int coletto = R.drawable.cpi_ad_coletto;
    public static final int pochireco = R.drawable.cpi_ad_pochireco;
    public static final int cunpic = R.drawable.cpi_ad_cunpic;
}
