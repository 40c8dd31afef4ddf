/*
 * Lists a document's bookmarks in a section list. open stores the context, the bookmark vector and
 * the page view in static fields, which onCreate and BookmarkClickListener read later, so open
 * must run before this activity is created.
 */
package com.melbezo.beamreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Vector;

public class BookmarksActivity extends Activity {

    static Vector bookmarks = new Vector();
    static Context context;
    static PDFView pdfView;

    SectionListView bookmarkList=null;
    
    static void open(Context c, Vector bm, PDFView view) {
    	context = c;
    	bookmarks = bm;
    	pdfView = view;
    	context.startActivity(new Intent(context, BookmarksActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // The list is built with the context stored by open, not with this activity.
        bookmarkList=new SectionListView(context);
        setContentView(bookmarkList);
        
        bookmarkList.setSections(bookmarks);
        bookmarkList.setOnItemClickListener(new BookmarkClickListener(this));
    }
}
