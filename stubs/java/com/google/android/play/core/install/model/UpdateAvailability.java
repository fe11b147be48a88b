/*
 * Stand-in for Play Core in-app updates (1.x API, not served): see appupdate/AppUpdateManager.
 */
package com.google.android.play.core.install.model;

public @interface UpdateAvailability {
    int UPDATE_NOT_AVAILABLE = 1;
    int UPDATE_AVAILABLE = 2;
}
