/*
 * Routes a click to one of several actions, chosen by the mode fixed at construction. Modes 0, 1
 * and 2 act on a CaptureActivity: they reset playback, take a picture, or cycle the flash mode.
 * Any other mode forwards a tagged menu item to its owner's listener.
 */
package com.e1c.mobile;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

public final class ClickListener implements View.OnClickListener
{
	public final int $mode;
	public final Object obj;

	public ClickListener(int index, Object obj1)
	{
		$mode = index;
		obj = obj1;
	}

	@Override
	public final  void onClick(View view)
	{
		switch ($mode)
		{
			default: {
				MenuItem.OnMenuItemClickListener listener;
				MenuItemOwner menuitemowner;
				// Only views tagged with a MenuItem are forwarded; any other view, or a null
				// listener, is ignored.
				if (view.getTag() instanceof MenuItem)
				{
					menuitemowner = (MenuItemOwner)obj;
					listener = menuitemowner.menuItemClickListener;
					if (listener != null)
						listener.onMenuItemClick((MenuItem)view.getTag());
				}
			}
			break;

			case 0: {
				CaptureActivity activity = (CaptureActivity)obj;
				if (activity.playing)
					activity.resetPlayButton();
			}
			break;

			case 1: {
				CaptureActivity activity = (CaptureActivity)obj;
				activity.cameraController.takePicture();
			}
			break;

			case 2: {
				CaptureActivity activity = (CaptureActivity)obj;
				// Cycles through the three flash modes
				int i = (activity.flashMode + 1) % 3;
				activity.flashMode = i;
				int j;
				// The new mode picks the button icon, and the mode is then pushed to the camera
				// controller so the icon and the flash stay in step. For example, 2 goes to 0,
				// since (2+1)%3 is 0.
				if (i == 0)
					j = 2131230954;
				else
				if (i != 1)
					j = 2131230953;
				else
					j = 2131230955;
				activity.flashButton.setImageDrawable(AppCompatResources.getDrawable(activity, j));
				activity.cameraController.setFlashMode(activity.flashMode);
			}
			break;
		}
	}
}
