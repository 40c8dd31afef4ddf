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
		// Closes the search on the watcher's viewer.
		owner.viewer.closeSearch();
	}
}
