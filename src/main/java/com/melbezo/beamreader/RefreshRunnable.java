/*
 * Runs installUnicodeFonts on the page dialog listener's view when posted.
 */
package com.melbezo.beamreader;

class RefreshRunnable implements Runnable
{
	final PageDialogClickListener pageDialogListener;
	
	RefreshRunnable(PageDialogClickListener listener)
	{
		pageDialogListener = listener;
	}
	
	public void run()
	{
		pageDialogListener.view.installUnicodeFonts();
	}
}
