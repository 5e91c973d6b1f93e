/*
 * Receives first-time-configuration events and prints the stack trace of the exception passed with
 * each one.
 */
package com.veldelia.android;

public class EasyLinkApiManager implements FirstTimeConfigListener {

    @Override
    public void onFirstTimeConfigEvent(FtcEvent event, final Exception e) {
        e.printStackTrace();
        switch (event) {
            case FTC_SUCCESS:
                break;
            case FTC_ERROR:
                break;
            case FTC_TIMEOUT:
                break;
        }
    }
}
