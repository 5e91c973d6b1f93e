/*
 * Callback contract reporting success, error or timeout of a first-time configuration, with an
 * accompanying exception.
 */
package com.veldelia.android;

public interface FirstTimeConfigListener {
    enum FtcEvent {
        FTC_SUCCESS,
        FTC_ERROR,
        FTC_TIMEOUT
    }

    public void onFirstTimeConfigEvent(FtcEvent event, Exception e);
}
