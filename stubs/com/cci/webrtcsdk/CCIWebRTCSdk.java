/*
 * Plain stand-in written for this project for the CCI WebRTC video-meeting SDK, which is not
 * rebuilt here. The project only creates one instance at application start (AppController); no
 * audio or video service is offered.
 */
package com.cci.webrtcsdk;

import android.content.Context;

public class CCIWebRTCSdk {

    public CCIWebRTCSdk(Context context) {
    }
}
