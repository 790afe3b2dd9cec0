package com.e1c.mobile.recogn;

import android.view.View;

/*
== Actions listener.
*/
final public class ActionClickListener implements View.OnClickListener 
{
	public final int action;
	public final CaptureActivity activity;
	
	public ActionClickListener(CaptureActivity activity, int action)
	{
		this.action = action;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view)
	{
		// Maps action numbers 0 to 17 to the matching activity handler; any other number goes to
		// onDefaultActionClick.
		switch (action)
		{
			case 0: activity.onAction0Click(view); break;
			case 1: activity.onAction1Click(view); break;
			case 2: activity.onAction2Click(view); break;
			case 3: activity.onAction3Click(view); break;
			case 4: activity.onAction4Click(view); break;
			case 5: activity.onAction5Click(view); break;
			case 6: activity.onAction6Click(view); break;
			case 7: activity.onAction7Click(view); break;
			case 8: activity.onAction8Click(view); break;
			case 9: activity.onAction9Click(view); break;
			case 10: activity.onAction10Click(view); break;
			case 11: activity.onAction11Click(view); break;
			case 12: activity.onAction12Click(view); break;
			case 13: activity.onAction13Click(view); break;
			case 14: activity.onAction14Click(view); break;
			case 15: activity.onAction15Click(view); break;
			case 16: activity.onAction16Click(view); break;
			case 17: activity.onAction17Click(view); break;
			default: activity.onDefaultActionClick(view);	
		}
	}
}
