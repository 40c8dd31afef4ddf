/*
 * Shows one document in two interchangeable views stacked in the same frame: the shared static
 * PDFView page view and a text HTMLView, with only one visible at a time. The constructor makes
 * this object the listener of both views and the page changer, so page turns, scroll ends and
 * activity resets return here. Each event is routed by checking which view is visible. Menu
 * choices are dispatched in onMenuItemSelected, and bookmarks and find switch to the page view
 * first. On detach, the visible view's reading position is written to ReadingHistory.
 */
package com.melbezo.beamreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Date;

/** An HTML view class that can swap out with a PDF view of a document. */
public class DOCView extends LinearLayout implements PageViewer, NavigationListener{
	public String documentName = "";
	public String documentPath;
	private LinearLayout rootLayout;
	HTMLView htmlView;
	ChangePageView changePageView;
	private Context context;
	
	/**
	 * Millisecond time of the last page turn or scroll end, reset by recordActivity, nextPage,
	 * previousPage and onScrollEnd.
	 */
	long lastActivityTime = System.currentTimeMillis();
	
	private Menu menu;
	/**
	 * Static, so all DOCView instances share it; the constructor releases the previous one before
	 * taking the one from the new layout.
	 */
	static PDFView pdfView;
	private Thread updateThread;
	private XPDFFile pdfFile;
	
	/**
	 * Leaves htmlView, changePageView and pdfFile unset, so the methods that use them need the
	 * five-argument constructor.
	 */
	public DOCView(Context context){
		super(context);
	}
	
	public DOCView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	/**
	 * Loads a DOC view, or text version of the document.
	 * @param context
	 * @param documentPath Path of the document.
	 * @param documentName Human-readable document title/name.
	 * @param pdfFile Open document file.
	 * @param documentOptions Options for opening the document.
	 */
	public DOCView(Context context, String documentPath, String documentName, XPDFFile pdfFile, DocumentOptions documentOptions){
		super(context);
		this.context = context;
		this.documentPath = documentPath;
		this.documentName = documentName;
		this.pdfFile = pdfFile;
		// Inflated without a parent and then added to this layout, filling it.
		rootLayout = (LinearLayout) LinearLayout.inflate(context, R.layout.doc_view, null);
		addView(rootLayout, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, 0.0f));
		FrameLayout pdfViewLayout = (FrameLayout) findViewById(R.id.PDFViewLayout);
		// The text view is built in code and starts hidden, so the page view is what shows first.
		htmlView =  new HTMLView(context, documentPath, documentName, pdfFile);
		htmlView.setVisibility(View.GONE);
		// Releases the previous instance's page view before the static field is pointed at this
		// layout's one.
		if(DOCView.pdfView != null)
			DOCView.pdfView.release();
		DOCView.pdfView = (PDFView) findViewById(R.id.PDFView);
		// Opens at the saved position and zoom from the options.
		DOCView.pdfView.openDocument(context, documentPath, documentName, pdfFile, documentOptions.getSavedPosition(), documentOptions.savedZoom);
		changePageView = (ChangePageView) findViewById(R.id.ChangePageView);
		// Page range for the selector runs from 1 to the document's page count.
		changePageView.initialize(this, 1, pdfFile.getPageCount());
		// Added to the same frame as the page view, so the two overlap and visibility alone
		// decides which is shown.
		pdfViewLayout.addView(htmlView, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, 0.0f));
		pdfView.setListener(this);
		htmlView.setListener(this);
		htmlView.setChangePageView(changePageView);
		changePageView.gotoButton.setOnClickListener(new GotoPageClickListener(this, pdfFile));
		// The updater thread is handed this view and runs from construction on.
		updateThread = new DocumentUpdater(this);
		updateThread.start();
	}
	
	final void prepareGoToPage() {
		changePageView.hideControls();
	}
	
	/** Swap out master views. */
	private void toggleViewMode(){
		// Text view to page view: the page view opens at the text view's page, so reading page 5
		// as text shows page 5 after the switch.
		if(htmlView.getVisibility() == View.VISIBLE){
			pdfFile.abort();
			htmlView.setVisibility(View.GONE);
			pdfView.setVisibility(View.VISIBLE);
			pdfView.setContext(this.context);
			changePageView.setPage(htmlView.getPageNumber(), pdfFile.getPageCount());
			pdfView.goToPage(htmlView.getPageNumber(), true);
		}
		else{
			// Page view to text view: the page view is paused and hidden, then the text view loads
			// the page the page view was on. The text view is made visible first because showPage
			// ignores requests while it is hidden.
			pdfView.pause();
			pdfView.setVisibility(View.GONE);
			htmlView.setContext(context);
			htmlView.setVisibility(View.VISIBLE);
			htmlView.showPage(pdfView.getCurrentPage());
		}
	}
	
	public Dialog createDialog(int i){
		return pdfView.createDialog(i);
	}
	
	public void setDialog(int id, Dialog d){
		pdfView.setDialog(id, d);
	}
	
	
	/** Switch control to proper view for processing. */
	public void onMenuItemSelected(int featureId, MenuItem item){
		// Save, goto, about, bookmarks, find and text-mode are handled here; any other item goes
		// to whichever view is visible.
		if(item.getItemId() == R.id.saveMenu){ 
			pdfView.save();
		}
		else if(item.getItemId() == R.id.gotoPageMenu){
			prepareGoToPage();
			changePageView.showPageSelector();
		} 
		else if(item.getItemId() == R.id.aboutMenu){
			Intent intent = new Intent(Intent.ACTION_VIEW, null, this.context, AboutActivity.class);
			this.context.startActivity(intent);	
		}
		else if(item.getItemId() == R.id.bookmarksMenu){ 
			// Bookmarks and search act on the page view, so the text view is swapped out first.
			if(isHtmlVisible())
				toggleViewMode();
			pdfView.showBookmarks();
		} 
		else if(item.getItemId() == R.id.findMenu){
			if(isHtmlVisible())
				toggleViewMode();
			if(Open.searchBar.getVisibility() == View.GONE)
				Open.searchBar.setVisibility(View.VISIBLE);
		} 
		else if(item.getItemId() == R.id.textMenu){
			toggleViewMode();
		} 
		else{
			// Unhandled items go to the visible view, so zoom and similar commands act on what the
			// user sees.
			if(isHtmlVisible())
				htmlView.onMenuItemSelected(featureId, item);
			else
				pdfView.onMenuItemSelected(featureId, item);
		}
	}
	
	/** Set a new context. */
	public void updateContext(Context context){
		this.context = context;
		pdfView.setContext(context);
		htmlView.setContext(context);
		changePageView.setContext(context);
	}

	/** Open a new document. */
	public void reopenDocument(Context context, String documentPath, String documentName, XPDFFile pdfFile, DocumentOptions documentOptions) {
		// Reuses the existing views rather than rebuilding them, so the page view is neither
		// released nor replaced and no new updater thread is started.
		this.context = context;
		this.documentPath = documentPath;
		this.documentName = documentName;
		this.pdfFile = pdfFile;
		changePageView.initialize(this, 1, pdfFile.getPageCount());
		// The text view and the goto button turn to the new document too.
		htmlView.pdfFile = pdfFile;
		htmlView.documentName = documentName;
		// The down button and goto listeners are built with a file, so they are replaced to point
		// at the new one.
		htmlView.downButton.setOnClickListener(new PageDownClickListener(htmlView, pdfFile));
		changePageView.gotoButton.setOnClickListener(new GotoPageClickListener(this, pdfFile));
		pdfView.openDocument(context, documentPath, documentName, pdfFile, documentOptions.getSavedPosition(), documentOptions.savedZoom);
	}

	/** Create menu. */
	public void inflateMenu(Menu menu){
		((Activity)this.context).getMenuInflater().inflate(R.menu.main_menu, menu);
		// The menu inflater is taken from the context, so it must be an Activity.
		this.menu = menu;
	}
	
	/** Return true if html view is current. */
	public boolean isHtmlVisible(){
		return htmlView.getVisibility() == View.VISIBLE;
	}
	
	/** Get name of the current document. */
	public Object getDocumentName() {
		return documentName;
	}
	
	@Override 
	public void onPageSelected(int pageNumber){}
	
	/** User jumped to a new page. */
	@Override
	public void onPageChanged(int pageNumber) {
		// Routed by visibility; a jump from the selector moves whichever view is showing.
		if(pdfView.getVisibility() == View.VISIBLE)
			pdfView.goToPage(pageNumber, true);
		else
			htmlView.showPage(pageNumber);
	}
	
	@Override
	public void onScrollEnd() {
		// Brings the page controls back when scrolling stops and counts it as activity.
		changePageView.showControls();
		changePageView.refresh();
		lastActivityTime = System.currentTimeMillis();
	}

	/** Reset last activity time. */
	@Override
	public void recordActivity() {
		lastActivityTime = System.currentTimeMillis();
	}
	
	/** Update view to next page. */
	@Override
	public void nextPage() {
		recordActivity();
		if( pdfView.getVisibility() == View.VISIBLE)
			pdfView.nextPage();
		else
			htmlView.nextPage();
	}
	
	/** Update view to previous page. */
	@Override
	public void previousPage() {
		recordActivity();
		if( pdfView.getVisibility() == View.VISIBLE)
			pdfView.previousPage();
		else
			htmlView.previousPage();
	}
	
	@Override
	protected void onDetachedFromWindow() {
    	// Stores mode 1 for the text view with its page, WebView scroll offsets and saved scale,
    	// or mode 0 for the page view with its page, offsets and zoom.
    	if(this.isHtmlVisible())
    		ReadingHistory.record(new Date(System.currentTimeMillis()), documentName, documentPath, 1, htmlView.pageNumber, htmlView.webView.getScrollX(), htmlView.webView.getScrollY(), htmlView.savedScale);
    	else
    		ReadingHistory.record(new Date(System.currentTimeMillis()), documentName, documentPath, 0, pdfView.currentPage, pdfView.offsetX, pdfView.offsetY, pdfView.zoom);
    	super.onDetachedFromWindow();
	}
}
