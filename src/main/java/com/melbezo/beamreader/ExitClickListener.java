/*
 * Ends the whole process with System.exit(0) on any click.
 */
package com.melbezo.beamreader;

import android.view.View;

class ExitClickListener implements View.OnClickListener
{
	final Open activity;
	
	ExitClickListener(Open act)
	{
		activity = act;
	}
	
	public void onClick(View v)
	{
		System.exit(0);
	}
}
