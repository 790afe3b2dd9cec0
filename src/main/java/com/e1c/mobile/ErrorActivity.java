/*
 * Shows an error screen that starts with a generic unknown-error message, and one click listener
 * handles all three buttons by view id. OK finishes the activity. More hides itself, shows the
 * "stack" string from the launching intent and makes Copy visible. Copy puts whatever text is on
 * screen onto the clipboard.
 */
package com.e1c.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ErrorActivity
	extends Activity
	implements View.OnClickListener	
{
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Touches outside the window do not finish the activity, so the screen stays until OK is
		// pressed.
		this.setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_error_report);
		TextView tvErrorMessage = findViewById(R.id.tvErrorMessage);
		tvErrorMessage.setText(com.e1c.mobile.R.string.lang_msg_unknown_error);
		((Button) findViewById(R.id.btnOk)).setOnClickListener(this);
		((Button) findViewById(R.id.btnCopy)).setOnClickListener(this);
		((Button) findViewById(R.id.btnMore)).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btnOk)
		{
			finish();
		}
		else if (v.getId() == R.id.btnCopy)
		{
			TextView tvErrorMessage = findViewById(R.id.tvErrorMessage);
			// This reads the text currently displayed: the generic message before More is pressed,
			// and the stack text after it.
			String message = tvErrorMessage.getText().toString();
			Clipboard.writeClip(this, "text", null, message, null, null, false);
		}
		else if (v.getId() == R.id.btnMore)
		{
			// Reveal the stack trace and allow copying it
			v.setVisibility(View.GONE);
			((Button) findViewById(R.id.btnCopy)).setVisibility(View.VISIBLE);
			// If the intent carries no "stack" extra, this is null and the TextView ends up empty.
			String stack = getIntent().getStringExtra("stack");
			TextView tvErrorMessage = findViewById(R.id.tvErrorMessage);
			tvErrorMessage.setText(stack);
		}
	}
}
