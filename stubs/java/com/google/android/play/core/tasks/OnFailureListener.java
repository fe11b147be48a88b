/*
 * Stand-in for Play Core in-app updates (1.x API, not served): see appupdate/AppUpdateManager.
 */
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
