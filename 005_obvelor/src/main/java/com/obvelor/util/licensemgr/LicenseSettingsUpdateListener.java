package com.obvelor.util.licensemgr;

import java.util.EventListener;

/**
 * Hears of changed license server settings.
 */
public interface LicenseSettingsUpdateListener extends EventListener {

    void licenseSettingsReceived(LicenseSettingsUpdateEvent licenseSettingsEvent);
}
