/*
 * Shows a list of tree sections as one flat list made of the visible nodes of each section, in
 * order. countItems sums those nodes and getItemAt walks them with a running index. For example,
 * sections with 2 and 3 visible nodes give 5 items, and position 3 is the second node of the
 * second section. Only the Context constructor installs the item listener and adapter.
 */
package com.melbezo.beamreader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Vector;

public class SectionListView extends ListView {	
	Vector sections = new Vector(); // the backing collection for the adapter
	
	public SectionListView(Context context) {
		super(context);

		setOnItemClickListener(new ItemClickListener(this));
		setAdapter(new SectionAdapter(this));
	}
	
	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	final int countItems(){
	
		int c = 0;

		for(int i = 0; i < sections.size(); i++){
		
			c += ((TreeNodeView)sections.get(i)).getVisibleNodes().size();
		}
		
		return c;
	}
	
	TreeNodeView getItemAt(int position) {

		TreeNodeView node = null;	// walk the visible nodes of every section
	
    	int k = -1;
    	boolean found = false;
    	
    	for(int i = 0; i < sections.size() && !found; i++){
	    	
    		Vector nodes = ((TreeNodeView)sections.get(i)).getVisibleNodes();
	    	
	    	for(int j = 0; j < nodes.size() && !found; j++){
	    	
	    		// k counts across sections, so a position past the last visible node leaves node
	    		// null.
	    		if(++k == position){
	    	
	    			found = true;
	    			node = (TreeNodeView)nodes.get(j);
	    		}        		        		
	    	}	    	
    	}

    	return node;
	}

	
	public void setSections(Vector sections){

		// Replaces the backing vector, then notifies the adapter so the list recounts its items.
		this.sections = sections;
		((BaseAdapter)getAdapter()).notifyDataSetChanged();
	}
}
