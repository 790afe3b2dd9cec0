/*
 * Routes a view's click to one CaptureActivity handler, chosen by a fixed action number, so one
 * listener class serves every button. Each instance keeps its activity and number unchanged for
 * its whole life.
 */
package com.e1c.mobile.recogn;

import android.view.View;

/*
== Actions listener.
*/
final public class ActionClickListener implements View.OnClickListener 
{
	/**
	 * Fixed at construction, so an instance always calls the same handler; another handler needs a
	 * new listener.
	 */
	public final int action;
	/**
	 * Activity that owns every handler this listener can invoke.
	 */
	public final CaptureActivity activity;
	
	public ActionClickListener(CaptureActivity activity, int action)
	{
		this.action = action;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view)
	{
		// Maps action numbers 0 to 17 to the matching activity handler; any other number (18, the
		// crop button) goes to onPageEditClick.
		switch (action)
		{
			case 0: activity.onShutterClick(view); break;
			case 1: activity.onCloseClick(view); break;
			case 2: activity.onDoneClick(view); break;
			case 3: activity.onCancelClick(view); break;
			case 4: activity.onCancelClick2(view); break;
			case 5: activity.onFocusClick(view); break;
			case 6: activity.onAutoCaptureClick(view); break;
			case 7: activity.onConfirmClick(view); break;
			case 8: activity.onFiltersClick(view); break;
			case 9: activity.onOptionsClick(view); break;
			case 10: activity.onRotateClick(view); break;
			case 11: activity.onLightClick(view); break;
			case 12: activity.onDismissOptions(view); break;
			case 13: activity.onRetakeClick(view); break;
			case 14: activity.onDiscardClick(view); break;
			case 15: activity.onRemovePageClick(view); break;
			case 16: activity.onGridClick(view); break;
			case 17: activity.onDismissOptionsClick(view); break;
			default: activity.onPageEditClick(view);	
		}
	}
}
