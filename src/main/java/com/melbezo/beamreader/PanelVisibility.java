/*
 * Callback pair for showing and hiding a panel's controls.
 */
package com.melbezo.beamreader;

public interface PanelVisibility
{
	public void showControls();
	public void hideControls();
}
