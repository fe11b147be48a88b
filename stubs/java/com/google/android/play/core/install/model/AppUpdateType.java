/*
 * Stand-in for Play Core in-app updates (1.x API, not served): see appupdate/AppUpdateManager.
 */
package com.google.android.play.core.install.model;

public @interface AppUpdateType {
    int IMMEDIATE = 1;
}
