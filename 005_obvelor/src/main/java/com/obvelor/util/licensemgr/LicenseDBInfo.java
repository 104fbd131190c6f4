package com.obvelor.util.licensemgr;

import com.obvelor.util.license.License;

/**
 * A license as the activation database holds it.
 */
class LicenseDBInfo {
    /** the terms read from the LICENSE row */
    License lic;
    /** the row's ID */
    int id;
    /** the row's NEXT_ACTIVATION_ALLOWED flag */
    boolean canActivate;
    /** the number of ACTIVATION rows of the license */
    int activationsSoFar;
}
