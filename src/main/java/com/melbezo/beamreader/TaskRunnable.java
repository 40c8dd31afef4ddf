package com.melbezo.beamreader;

class TaskRunnable implements Runnable
{
	final ViewerInactivityWatcher owner;

	TaskRunnable(ViewerInactivityWatcher own)
	{
		owner = own;
	}
	
	public void run()
	{
		// Hides the toolbar of the watcher's viewer.
		owner.viewer.hideToolbar();
	}
}
