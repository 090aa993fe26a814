/*
 * Stand-in for the Linno platform SDK's device helper (obfuscated name ap; see Linno): d(Context)
 * gives the device's nation code, the SIM's country, or the locale's country without a SIM.
 */
package com.cf.linno.android;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class ap {
    public static String d(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getSimCountryIso();
        if (country == null || country.length() == 0) {
            country = Locale.getDefault().getCountry();
        }
        return country.toLowerCase(Locale.US);
    }
}
