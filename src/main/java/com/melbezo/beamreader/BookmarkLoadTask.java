/*
 * Turns the document's flat outline into a tree of TreeNodeView nodes on a background thread, then
 * on the result shows either a toast for an empty tree or the bookmarks screen. The work is
 * skipped when pdfView.bookmarks already exists, so a later request reuses the built tree.
 * Cancellation flows through pdfView.outlineCancelled, which onCancelled raises while dropping the
 * tree and asking the document to stop reading outlines.
 */
package com.melbezo.beamreader;

import android.widget.Toast;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds the outline as a TreeNodeView tree in pdfView.bookmarks, then opens
 * BookmarksActivity. outlineCancelled is checked between steps as a stop flag.
 */
class BookmarkLoadTask extends BackgroundTask
{
	final PDFView pdfView;
	final PDFView parentView;
	
	BookmarkLoadTask(PDFView view, PDFView par)
	{
		pdfView = view;
		parentView = par;
	}
	
	public Object runInBackground(Object[] params)
	{
		return loadBookmarks((Void[])params);
	}
	
	public Void loadBookmarks(Void[] params)
	{
		if(pdfView.bookmarks == null)
		{
			// Waits in 100 ms steps until the view reports that rendering is idle, before the
			// document is asked for its outline.
			while(!pdfView.renderIdle)
			{
				try
				{
					Thread.sleep(100);
				}
				catch(InterruptedException e)
				{
					// cancel(true) interrupts the wait
					return null;
				}
			}
			if(pdfView.outlineCancelled)
			{
				return null;
			}
			// The argument is true here, because this branch only runs while bookmarks is null.
			pdfView.outline = pdfView.document.getOutlines(pdfView.bookmarks == null);
			if(pdfView.outline == null) return null;

			pdfView.bookmarks = new Vector();
			if(pdfView.outlineCancelled)
			{
				pdfView.bookmarks = null;
				return null;
			}
			// Maps each outline level to the last node seen at that level, so a level-n entry
			// attaches to the most recent level n-1 node before it. For example, levels 0,1,1,0,1
			// give two roots: the first with two children, the second with one.
			Hashtable levels = new Hashtable();
			for(int i=0; i<pdfView.outline.length; i++)
			{
				if(pdfView.outlineCancelled)
				{
					pdfView.bookmarks = null;
					return null;
				}
				// A null slot ends the list early; later entries are not read.
				if(pdfView.outline[i] == null) break;
				TreeNodeView node = new TreeNodeView(pdfView.context);
				node.setLabel(pdfView.outline[i].description);
				node.tag = new Integer(pdfView.outline[i].page);
				if(pdfView.outline[i].level == 0)// top-level node
				{
					pdfView.bookmarks.add(node);// add to root
				}
				else// sub-node
				{
					// If no node of the level above has been seen yet, for example when the
					// outline jumps from level 0 to level 2, parent is null and the node stays out
					// of the tree. It still becomes that level's latest node.
					TreeNodeView parent = (TreeNodeView)levels.get(new Integer(pdfView.outline[i].level - 1));
					if(parent != null)
					{
						parent.addChild(node);// add to its parent
					}
				}
				levels.put(new Integer(pdfView.outline[i].level), node);// place in hash table
				pdfView.outline[i] = null;
			}
			pdfView.outline = null;
			System.gc();
		}
		// Checked again after the build, and also when a tree already existed, so a raised flag
		// always ends with no tree.
		if(pdfView.outlineCancelled)
		{
			 pdfView.bookmarks = null;
		}
		return null;
	}
	
	/**
	 * Runs when the task is cancelled: aborts the outline load and drops the tree.
	 */
	public void onCancelled()
	{
		super.onCancelled();

		pdfView.outlineCancelled = true;
		pdfView.bookmarks = null;
		pdfView.document.abortOutlines();
		pdfView.progressDialog.dismiss();
	}
	
	public void onResult(Object result)
	{
		showBookmarks((Void)result);
	}
	
	public void showBookmarks(Void result)
	{
		if(pdfView.outlineCancelled)
		{
			pdfView.bookmarks = null;
		}
		
		pdfView.progressDialog.dismiss();
		
		if(!pdfView.outlineCancelled)
		{
			// An empty tree shows a toast and returns here, which skips super.onResult.
			if(pdfView.bookmarks != null && pdfView.bookmarks.size() == 0)
			{
				Toast.makeText(pdfView.context, "No bookmarks found in this document", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(pdfView.bookmarks != null)
				BookmarksActivity.open(pdfView.context, pdfView.bookmarks, parentView);
		}
		
		super.onResult(result);
	}
}
