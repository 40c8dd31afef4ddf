/*
 * On a click, records agreement and shows the open layout only while no document is held, then
 * starts the load task in either case.
 */
package com.melbezo.beamreader;

import android.view.View;

class OpenButtonListener implements View.OnClickListener
{
	final BackgroundTask loadTask;
	final Open openActivity;
	
	OpenButtonListener(Open open, BackgroundTask task)
	{
		openActivity = open;
		loadTask = task;
	}
	
	public void onClick(View v)
	{
		if(openActivity.document == null)
		{
			AgreementStore.setAgreed();
			openActivity.setContentView(R.layout.open_view);
		}
		loadTask.execute(new Void[0]);
	}
}
