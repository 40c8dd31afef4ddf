/*
 * Runs installUnicodeFontPack on the page dialog listener's view when posted.
 */
package com.melbezo.beamreader;

class UpdateRunnable implements Runnable
{
	final PageDialogClickListener pageDialogListener;
	
	UpdateRunnable(PageDialogClickListener listener)
	{
		pageDialogListener = listener;
	}
	
	public void run()
	{
		pageDialogListener.view.installUnicodeFontPack();
	}
}
