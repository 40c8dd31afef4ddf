/*
 * Clicking the attached view toggles the expanded state of the tree node given at construction.
 */
package com.melbezo.beamreader;

import android.view.View;

class PanelClickListener implements
		View.OnClickListener {

	final TreeNodeView treeNode;
	
	PanelClickListener(TreeNodeView treeNode){
		
		this.treeNode = treeNode;
	}
	
	@Override
	public void onClick(View v) {

		// toggle expanded state
		this.treeNode.toggleExpanded();
	}

}
