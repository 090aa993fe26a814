/*
 * Stand-in for the Linno platform SDK's device reporter (see Linno): it registers the device and
 * its push registration id with the platform, which sends pushes to it. The stand-in keeps the
 * report on Linno and tells the listener, as the platform answers a report it accepted.
 */
package com.cf.linno.android;

import java.util.HashMap;

public class LinnoReporter {
    /** Listener type sent for a report. */
    public static final int REPORT = 200;

    private final Linno linno;

    LinnoReporter(Linno linno) {
        this.linno = linno;
    }

    public void reportDevice(String appTag, String appVersion, String deviceId, String model, String registrationId,
            String os, String osVersion, String push, String sound, String vibration) {
        register(appTag, appVersion, deviceId, model, registrationId, os, osVersion, push, sound, vibration, false);
    }

    /** As reportDevice; multiple tells the platform that the app takes several kinds of push. */
    public void register(String appTag, String appVersion, String deviceId, String model, String registrationId,
            String os, String osVersion, String push, String sound, String vibration, boolean multiple) {
        HashMap<String, Object> device = new HashMap<String, Object>();
        device.put("app", appTag);
        device.put("version", appVersion);
        device.put("device_id", deviceId);
        device.put("model", model);
        device.put("registration_id", registrationId);
        device.put("os", os);
        device.put("os_version", osVersion);
        device.put("push", push);
        device.put("sound", sound);
        device.put("vibration", vibration);
        device.put("multiple", Boolean.valueOf(multiple));
        linno.device = device;
        linno.notify(registrationId != null, REPORT, device);
    }
}
