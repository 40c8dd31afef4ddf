/*
 * Expands a tapped node in the section list. A tap on an already expanded node leaves it as it is,
 * so this listener never collapses a node.
 */
package com.melbezo.beamreader;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener
{
	final SectionListView owner;
	
	ItemClickListener(SectionListView own)
	{
		owner = own;
	}
	
	public void onItemClick(AdapterView adapterView, View view, int i, long l)
	{
    	// toggle node expansion
    	if(!((TreeNodeView)view).isExpanded())
    	{
    	    ((TreeNodeView)view).toggleExpanded();
    	}
	}
}
