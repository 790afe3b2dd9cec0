/*
 * Click handler for the incoming-call screen that passes each click and its view to the activity's
 * static decline or answer method, chosen by the action fixed at construction.
 */
package com.e1c.mobile.videocalls;

import android.view.View;

public final class CallButtonListener implements View.OnClickListener {
    public final int action;
    public final VoIPIncomingCallActivity activity;

    /**
     * Action 0 declines the call; any other value answers it.
     */
    public CallButtonListener(VoIPIncomingCallActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                VoIPIncomingCallActivity.onDeclineClicked(this.activity, view);
                break;
            }

            default: {
                VoIPIncomingCallActivity.onAnswerClicked(this.activity, view);
            }
        }
    }
}
