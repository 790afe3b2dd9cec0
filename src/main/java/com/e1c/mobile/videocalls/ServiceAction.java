/*
 * Callback run once a bound foreground service is ready, with its kind choosing the work. Kind 0
 * takes a ScreenCaptureRequest as payload, brings the VoIPScreenSharingService to the foreground
 * and starts capture at the request's size. Any other kind takes a VoIPService and shows its
 * ongoing notification.
 */
package com.e1c.mobile.videocalls;

import com.e1c.mobile.Utils;

public final class ServiceAction extends ForegroundServiceConnection {
    public final int kind;
    public final Object payload;

    public ServiceAction(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void onServiceReady(SimpleForegroundService service) {
        switch(kind) {
            case 0:
                VoIPScreenSharingService screenService = (VoIPScreenSharingService) service;

                if (screenService == null) {
                    break;
                }

                screenService.startForeground();
                ScreenCaptureRequest request = (ScreenCaptureRequest) payload;
                // The request's capturer and captureSize must be set before binding; the third
                // argument, the frame rate, is 0.
                request.capturer.startCapture(request.captureSize.width, request.captureSize.height, 0);
                break;

            default:
                Utils.logDebug("ONGOING service is connected");
                VoIPService serviceT = (VoIPService) payload;
                service.startForeground(1879048194, serviceT.buildOngoingNotification());
                break;
        }
    }
}
