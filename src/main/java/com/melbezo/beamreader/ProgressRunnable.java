package com.melbezo.beamreader;

import android.app.Activity;

class ProgressRunnable implements Runnable
{
	final ProgressPollTask owner;
	
	ProgressRunnable(ProgressPollTask own)
	{
		owner = own;
	}
	
	public void run()
	{
		// Skips the update once the document is gone.
		if(owner.viewer.document != null)
		{
			((Activity)owner.viewer.context).setProgress(owner.viewer.document.getPageProgress());
		}
	}
}
