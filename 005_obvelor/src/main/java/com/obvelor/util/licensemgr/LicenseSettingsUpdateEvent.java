/*
 * Carries a LicenseSettings object from its source to LicenseSettingsUpdateListener
 * implementations. The event keeps a reference to that object rather than a copy, so later changes
 * to it show through getLicenseSettings.
 */
package com.obvelor.util.licensemgr;

import com.obvelor.util.license.LicenseSettings;

import java.util.EventObject;

/**
 * Tells that the user changed the license server settings.
 */
public class LicenseSettingsUpdateEvent extends EventObject {

    private LicenseSettings licenseSettings;

    public LicenseSettingsUpdateEvent(Object source, LicenseSettings licenseSettings) {
        super(source);
        this.licenseSettings = licenseSettings;
    }

    public LicenseSettings getLicenseSettings() {
        return licenseSettings;
    }
}
