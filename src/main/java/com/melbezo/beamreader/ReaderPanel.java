/*
 * Top-level reader view that shares one frame between a PDFView page viewer and a PageControlPanel
 * text panel, with a ChangePageView page changer serving both. Only one of the two is visible at a
 * time; menu items and page changes go to whichever is visible. Switching aborts work on the side
 * being hidden and opens the same page on the other side. The PDF view sits in a static field, so
 * building a new panel closes the previous viewer. reload points every part at a new document
 * without rebuilding the views.
 */
package com.melbezo.beamreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ReaderPanel extends LinearLayout implements PanelVisibility, ZoomListener {

	// member variables
	private Context context = null;
	private Menu menu;
	private String docPath;
	private String title = "";
	private XPDFFile document;
	PageControlPanel textPanel;
	/**
	 * Shared by all instances; the constructor closes the one held before replacing it, so only
	 * the newest panel keeps an open viewer.
	 */
	static PDFView pdfView = null;
	ChangePageView pageChanger;
	/**
	 * Milliseconds of the last hideControls or showControls call; starts at creation time.
	 */
	long lastInteraction = System.currentTimeMillis();
	Thread pollThread;
	private LinearLayout docLayout;
	
	/**
	 * XML Constructor	 
	 * @param context Android Context
	 * @param attrs XML Attribute set.
	 */
	public ReaderPanel(Context context, AttributeSet attrs){
		
		super(context, attrs);
	}
	
	/**
	 * Standard Constructor
	 * @param context Android Context
	 */ 
	public ReaderPanel(Context context){
	
		super(context);
	}
	
	/**
	 * Order matters: the text panel is built hidden, the old viewer is closed before the new one
	 * opens, and the watcher thread starts last, after every field is set.
	 */
	public ReaderPanel(Context context, String docPath, String title, XPDFFile document){
		
		super(context);
		
		this.context = context;
		this.docPath = docPath;
		this.title = title;
		this.document = document;
		
		// inflate layout form
		docLayout = (LinearLayout) LinearLayout.inflate(context, R.layout.doc_view, null);
		this.addView(docLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f));
		

		
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.PDFViewLayout);
		
		// create container for controls
		textPanel = new PageControlPanel(context, docPath, title, document);
		// PDF mode is the start state; isTextPanelVisible and switchView decide everything from
		// this visibility.
		textPanel.setVisibility(View.GONE);
				
		if(pdfView != null)
			pdfView.close();
		
		// configure main PDF viewer 
    	pdfView = (PDFView) findViewById(R.id.PDFView); 
    	pdfView.open(context,docPath,title,document);   		
    	
    	// initialize page changer
        pageChanger = (ChangePageView) findViewById(R.id.ChangePageView);
        // Range starts at 1 because pages are 1-based throughout.
        pageChanger.attach(this, 1, document.getPageCount());
        
		frameLayout.addView(textPanel,new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,0.0f));
		
		pdfView.setTouchListener(this);
	
        textPanel.setListener(this);
        textPanel.setChangePageView(this.pageChanger);
        
        // initialize page jumper
        this.pageChanger.chooserButton.setOnClickListener(new PageJumpClickListener(this,document));
        
		// start inactive view checking thread
		this.pollThread = new ContainerTimeoutWatcher(this);
		pollThread.start();
	}
	
	final void refreshPageChanger(){
		
        this.pageChanger.hideChooserButtons();
	}
	
	/**
	 * The direction depends only on whether the text panel is visible, and the current page
	 * carries over in both directions.
	 */
	private void switchView() {

	    
	    if(textPanel.getVisibility() == View.VISIBLE){		// switch to pdf mode

	    	// Stops the text panel's pending document work before the PDF view takes over.
	    	document.abort();
			textPanel.setVisibility(View.GONE);
			pdfView.setVisibility(View.VISIBLE);
			pdfView.setActivityTitle(context);

			// re-attach page changer
			this.pageChanger.setPageRange(textPanel.getPage(), this.document.getPageCount());
			// The true argument forces a relayout, so scrolling restarts at the page rather than
			// being adjusted for an adjacent page.
			pdfView.loadPage(textPanel.getPage(), true);
			
		} else {	// switch to text mode

			pdfView.abortRender();
			pdfView.setVisibility(View.GONE);
			
			textPanel.setContext(context);
			// Must be visible before showPage, which does nothing unless the panel is VISIBLE and
			// not busy.
			textPanel.setVisibility(View.VISIBLE);

			textPanel.showPage(pdfView.getCurrentPage());
		}
	}
	
	public Dialog createDialog(int id){
	    
	    return this.pdfView.createDialog(id);
	}
	
	public void prepareDialog(int id, Dialog dialog){

		pdfView.prepareDialog(id,dialog);
	}

	/**
	 * Save, go-to-page, about, bookmarks, find and text mode are handled here in either mode; any
	 * other id goes to the visible panel.
	 */
	public void handleMenuItem(int id, MenuItem item) {
	    
		if(item.getItemId() == R.id.saveMenu){
		
			pdfView.saveFile();
		} else if(item.getItemId() == R.id.gotoPageMenu){
			
			refreshPageChanger();
			this.pageChanger.showChooser();
		} else if(item.getItemId() == R.id.aboutMenu){
			
			Intent intent = new Intent(Intent.ACTION_VIEW, null, context, AboutActivity.class);
			context.startActivity(intent);
		} else if(item.getItemId() == R.id.bookmarksMenu){
		
			// Outline and find work on the PDF view, so text mode is left first.
			if(isTextPanelVisible()){
				switchView();
			}
			pdfView.loadOutline();
		} else if(item.getItemId() == R.id.findMenu){
		
			if(isTextPanelVisible()){
				switchView();
			}
			if(Open.findPanel.getVisibility() == View.GONE)
				Open.findPanel.setVisibility(View.VISIBLE);
		} else if(item.getItemId() == R.id.textMenu){
			
			switchView();	
		} else {

			// For example, zoomMenu in text mode reaches PageControlPanel, which shows its
			// toolbar.
			if(isTextPanelVisible()){
				textPanel.handleMenuItem(id, item);
			} else {
				pdfView.onMenuItem(id, item); 
			}
		}
	}

	/**
	 * Passes the new context to all three parts and retitles the activity from the PDF view.
	 */
	public void setContext(Context context) {

		this.context = context;
		pdfView.setActivityTitle(this.context);
		textPanel.setContext(this.context);
		pageChanger.setContext(this.context);
	}

	/**
	 * The next button and the page jumper captured the old document, so their listeners are
	 * rebuilt; the previous button's listener takes no document and stays.
	 */
	public void reload(Context context, String path, String title, XPDFFile document) {
	
		this.context = context;
		this.docPath = path;
		this.title = title;
		this.document = document;
		
		// initialize page changer
        this.pageChanger.attach(this, 1, document.getPageCount());
        
        // The text panel and the page jumper turn to the new document too.
        textPanel.document = document;
        textPanel.caption = title;
        textPanel.nextButton.setOnClickListener(new NextPageClickListener(textPanel, document));
        this.pageChanger.chooserButton.setOnClickListener(new PageJumpClickListener(this, document));
        
        // re-open document
        pdfView.open(context,path,title,document);

	}

	public void inflateMenu(Menu menu) {

		MenuInflater inflater = ((Activity)context).getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		this.menu = menu;
	}

	/**
	 * True only for VISIBLE; INVISIBLE counts as PDF mode.
	 */
	public boolean isTextPanelVisible() {

		return textPanel.getVisibility() == View.VISIBLE;
	}

	public Object getTitle() {
		
		return this.title;
	}

	/**
	 * Restores the chooser buttons, closes the chooser and records the interaction time.
	 */
	@Override
	public void hideControls() {

		pageChanger.showChooserButtons();
		pageChanger.hideChooser();
		lastInteraction = System.currentTimeMillis();
	}

	@Override
	public void showControls() {

		lastInteraction = System.currentTimeMillis();
	}

	/**
	 * Goes to the visible side; in text mode showPage ignores the request while a page is still
	 * loading.
	 */
	@Override
	public void onPageChanged(int page) {
		  if(pdfView.getVisibility() == View.VISIBLE){ // reload main viewer for real page rendering
			      
				pdfView.loadPage(page, true);
	      } else {   
	    	    // call viewer for bitmap rendering
	    	  	
	    	  			textPanel.showPage(page);
	      } 

	}

	@Override
	public void onPageSelected(int page) {

	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
	}
}
