/*
 * Drives a camera2 focus and exposure sequence ahead of a still capture, using the afTriggerState
 * field of the shared CameraNewImpl as the step counter. Each completed capture result is read for
 * its AF and AE states. Depending on the current step, the callback sends new requests through
 * camera.captureSession and advances the step, ending in CameraNewImpl.captureStillPicture. Within
 * this callback the steps from 1 onward only move forward, so each result is judged against the
 * step the previous result left behind. Partial results are ignored.
 */
package com.e1c.mobile;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

public final class FocusCaptureCallback extends CameraCaptureSession.CaptureCallback {

        /**
         * Shared camera state: the step counter, request builder, session, handlers and last seen
         * AF state are all read and written through this reference.
         */
        public final CameraNewImpl camera;

        public FocusCaptureCallback(CameraNewImpl cameraNew) {
            this.camera = cameraNew;
        }

        @Override
        public void onCaptureProgressed(CameraCaptureSession session,
                                CaptureRequest request,
                                CaptureResult partialResult) {
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session,
                                CaptureRequest request,
                                TotalCaptureResult result) {
            // afTriggerState: 0 - idle, 1 - focusing, 2 - precapture,
            // 3 - waiting for precapture to end, 4 - locked
            switch (camera.afTriggerState) {
                // Step 0 acts only on devices flagged as having focus but no autofocus; it watches
                // for AF state changes and starts a focus trigger once the lens settles.
                case 0:
                    if (!camera.autoFocusSupported && camera.focusSupported) {
                        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                        // afState stores the last AF state here, so the branch runs only when
                        // the AF state changes.
                        if ((afState != null) && !afState.equals(camera.afState)) {
                            switch (afState) {
                                // Inactive, passively focused and focused-locked all count as a
                                // settled lens and start the one-shot trigger below.
                                case CaptureResult.CONTROL_AF_STATE_INACTIVE:
                                case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                                case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                                    // Without a session no requests go out and the step stays 0,
                                    // but the reset task is still posted.
                                    if (camera.captureSession != null) {
                                        try {
                                            //Вернем обратно для сдучая пропадания с фокуса
                                            camera.requestBuilder.set(
                                                CaptureRequest.CONTROL_AF_TRIGGER,
                                                CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                                            camera.captureSession.setRepeatingRequest(
                                                camera.requestBuilder.build(),
                                                camera.captureCallback,
                                                camera.backgroundHandler);

                                            // Пытаемся сфокусироваться
                                            camera.requestBuilder.set(
                                                CaptureRequest.CONTROL_AF_TRIGGER,
                                                CaptureRequest.CONTROL_AF_TRIGGER_START);
                                            // The step moves to 1 before the capture is sent, so
                                            // later results reaching this callback are judged by
                                            // the focusing branch.
                                            camera.afTriggerState = 1;

                                            // Последний раз проверим фокус
                                            camera.captureSession.capture(
                                                camera.requestBuilder.build(),
                                                camera.captureCallback,
                                                camera.backgroundHandler);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Posted on every settled-state change, whether or not the
                                    // requests went out; resetTask runs on mainHandler 2000 ms
                                    // later.
                                    camera.mainHandler.postDelayed(camera.resetTask, 2000);
                                    break;
                                // A failed lock hands control to CameraNewImpl.triggerAutoFocus
                                // instead of retrying here.
                                case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                                    CameraNewImpl.triggerAutoFocus(camera);
                                    break;
                            }
                        }
                        // Stored even when null, so a later non-null state always counts as a
                        // change.
                        camera.afState = afState;
                    }
                    break;
                // Step 1 waits for AF to finish: a lock with either outcome, INACTIVE, or a
                // passive scan on hardware without focus support all end focusing, while other
                // states wait for the next result.
                case 1:
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    if (null == afState) {
                        // With no AF state reported there is nothing to wait for, so the picture
                        // is taken at once and the step is left as it is.
                        CameraNewImpl.captureStillPicture(camera);
                    } else if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                        CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState ||
                        CaptureResult.CONTROL_AF_STATE_INACTIVE == afState ||
                        (CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN == afState &&
                            !camera.focusSupported)
                    ) {
                        // CONTROL_AE_STATE can be null on some devices
                        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                        // A converged or unreported AE state skips the precapture and goes
                        // straight to step 4 and the capture.
                        if (aeState == null ||
                            aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                            camera.afTriggerState = 4;
                            CameraNewImpl.captureStillPicture(camera);
                        } else {
                            try {
                                // Flash mode is set on the builder before the precapture trigger
                                // is added, so both travel in the same request.
                                camera.applyFlashMode(camera.requestBuilder);
                                // This is how to tell the camera to trigger.
                                camera.requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
                                // Tell the capture callback to wait for the precapture sequence to be set.
                                camera.afTriggerState = 2;
                                // A CameraAccessException is only printed; the step has already
                                // been set to 2.
                                camera.captureSession.capture(camera.requestBuilder.build(), camera.captureCallback, camera.backgroundHandler);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                // Step 2 waits for the precapture to start: PRECAPTURE, FLASH_REQUIRED or no AE
                // state move to step 3, CONVERGED finishes at once, and any other state waits for
                // the next result.
                case 2:
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState == null ||
                        aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                        aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
                        camera.afTriggerState = 3;
                    }
                    else if (aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                        camera.afTriggerState = 4;
                        CameraNewImpl.captureStillPicture(camera);
                    }
                    break;
                // Step 3 keeps waiting only while AE reports PRECAPTURE; for example PRECAPTURE,
                // PRECAPTURE, CONVERGED takes the picture on the third result.
                case 3:
                    Integer precaptureAeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (precaptureAeState == null ||
                        precaptureAeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        camera.afTriggerState = 4;
                        CameraNewImpl.captureStillPicture(camera);
                    }
                    break;
                // Step 4 and unknown values ignore results.
                default:
                    break;
            }
        }
    }
