// Stand-in for the Sinch SDK's VideoController: the local and remote views are plain, empty Views.
package com.sinch.android.rtc.video;

import android.content.Context;
import android.view.View;

public class VideoController {
    private final View localView, remoteView;

    public VideoController(Context context) {
        localView = new View(context);
        remoteView = new View(context);
    }

    public View getLocalView() {
        return localView;
    }

    public View getRemoteView() {
        return remoteView;
    }

    /**
     * Empty here; Sinch's switches between front and back cameras.
     */
    public void toggleCaptureDevicePosition() {
    }
}
