package com.obvelor.lisa;

import com.obvelor.util.PulseCallback;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Callback to periodically check the licences
 */
class CheckLicensePulse implements PulseCallback {

    /**
     * holds the logger for this class.
     */
    private static Log cat = LogFactory.getLog(CheckLicensePulse.class.getName());

    public CheckLicensePulse() {
    }

    /**
     * Each pulse refreshes the license state, so feature checks elsewhere may answer differently
     * after this runs.
     */
    public void pulse() {
        if (cat.isDebugEnabled()) {
            cat.debug("Calling iTKO License Server Pulse...");
        }

        LicenseHelper.refreshLicense();
    }
}
