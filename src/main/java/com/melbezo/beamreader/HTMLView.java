/*
 * Shows one document page at a time as text in a WebView, with up, down, goto and menu buttons on
 * an overlay. showPage clears the WebView, puts the page and document name in the activity title
 * and shows the progress bar. It then starts a PageLoader thread and a PageTextTask, and the
 * loading flag stops a second load and keeps the controls hidden while set. nextPage and
 * previousPage keep the page between 1 and the page count. A ControlsAutoHider thread starts at
 * construction, and the controls are shown and hidden together with the ChangePageView passed to
 * setChangePageView.
 */
package com.melbezo.beamreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class HTMLView extends LinearLayout{
	/**
	 * Set when nextPage or previousPage requests a new page.
	 */
	boolean pageChanged = false;
	
	WebView webView = null;
	FrameLayout webContainer = null;
	LinearLayout controlsLayout = null;
	ImageButton upButton = null;
	ImageButton downButton = null;
	ImageButton gotoButton = null;
	ImageButton menuButton = null;
	
	//Model
	public int pageNumber = 1;
	
	/**
	 * Reported to ReadingHistory by DOCView when it is detached.
	 */
	public float savedScale = 0;
	public float minScale = 0;
	public float maxScale = 0;
	
	/**
	 * Millisecond time of the last page turn or zoom request.
	 */
	long lastTouchTime = System.currentTimeMillis();
	/**
	 * Set by showPage; while true, showPage and showControls do nothing.
	 */
	boolean loading = false;
	Context context;
	private String documentPath;
	String documentName;
	XPDFFile pdfFile;
	private LinearLayout rootLayout;
	float initialScale;
	Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	/**
	 * Holds the ControlsAutoHider thread started by the constructor, not the page loader.
	 */
	private Thread loadThread;
	ChangePageView pageChanger;
	PageViewer listener;
	
	public HTMLView(Context context){
		// These constructors leave the WebView, buttons, file and page changer unset.
		super(context, null);
	}
	
	public HTMLView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public HTMLView(Context context, String documentPath, String documentName, XPDFFile pdfFile){
		super(context);
		
		this.context = context;
		this.documentPath = documentPath;
		this.documentName = documentName;
		this.pdfFile = pdfFile;
		
		rootLayout = (LinearLayout) LinearLayout.inflate(context, R.layout.text_view, null);
		addView(rootLayout, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, 0.0f));
		
		fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
    	fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
    	controlsLayout = (LinearLayout) findViewById(R.id.LinearLayout06);
    	webContainer = (FrameLayout) findViewById(R.id.FrameLayout01);
	    webView = (WebView) findViewById(R.id.license_wv1);
	    upButton = (ImageButton) findViewById(R.id.Button01);
	    downButton = (ImageButton) findViewById(R.id.Button02);
	    gotoButton = (ImageButton) findViewById(R.id.ImageButton01);
	    menuButton = (ImageButton) findViewById(R.id.ImageButton02);
		
	    upButton.setOnClickListener(new PageUpClickListener(this));
	    // This listener is built with the file, which is why DOCView.reopenDocument replaces it
	    // for a new document.
	    downButton.setOnClickListener(new PageDownClickListener(this, pdfFile));
	    gotoButton.setOnClickListener(new GotoClickListener(this));
	    menuButton.setOnClickListener(new MenuClickListener(this));
	    webView.getSettings().setBuiltInZoomControls(false);
	    // Controls start hidden and appear only through showControls or the zoom menu.
	    controlsLayout.setVisibility(View.GONE);
	    webView.setOnTouchListener(new WebTouchListener(this));
	    loadThread = new ControlsAutoHider(this);
	    loadThread.start();
	}

	/** Display control buttons. */
	final void showControls(){
		// The fade-in runs only when the controls were hidden, so repeated calls do not replay it.
		if(!loading){
	    	if(controlsLayout.getVisibility() == View.GONE){
	    		controlsLayout.setVisibility(View.VISIBLE);
	    		controlsLayout.startAnimation(fadeInAnimation);
	    	}
	    	// pageChanger is null until setChangePageView, so showing or hiding controls before
	    	// that throws NullPointerException.
	    	pageChanger.showControls();
		}
	}
	
	/** Hide control buttons. */
	public void hideControls(){
		if(controlsLayout.getVisibility() == View.VISIBLE)
            controlsLayout.setVisibility(View.GONE);
		pageChanger.hideControls();
	}
	
	/** Display a page to user. */
	public void showPage(int pageNumber){
		// A request made while hidden or loading is dropped and pageNumber keeps its old value.
		if(getVisibility() == View.VISIBLE){
			if(!loading){
				this.loading = true;
				this.pageNumber = pageNumber;
				hideControls();
				//Unload page.
				webView.loadData("", "text/html", "UTF-8");
				((Activity)this.context).setTitle(this.pageNumber + " of " + pdfFile.getPageCount() + (documentName == null ? "" : " - " + documentName));
				((Activity)this.context).setProgress(0);
				((Activity)this.context).setProgressBarVisibility(true);
				((Activity)this.context).setProgressBarIndeterminateVisibility(true);
				
				// The loader thread and the text task both start after the WebView is cleared and
				// the title updated for the new page.
				Thread loadThread = new Thread(new PageLoader(this));
				loadThread.start();
				// Scale is read after the WebView has been cleared.
				initialScale = webView.getScale();
				new PageTextTask(this).execute();
			}
		}
	}
	
	/** Switches control to proper view. */
	public void onMenuItemSelected(int featureId, MenuItem item){
		// Bookmarks and find are left empty because DOCView handles them before delegating; any
		// other item shows a placeholder dialog.
		if(item.getItemId() == R.id.gotoPageMenu){
			hideControls();
			pageChanger.showPageSelector();
		} 
		else if(item.getItemId() == R.id.zoomMenu){
			lastTouchTime = System.currentTimeMillis();
	    	controlsLayout.setVisibility(View.VISIBLE);
	    	controlsLayout.startAnimation(fadeInAnimation);
		} 
		else if(item.getItemId() == R.id.bookmarksMenu){
			//Handled by parent.
		}
		else if(item.getItemId() == R.id.findMenu){
			//Handled by parent.
		}
		else
			new AlertDialog.Builder(context).setMessage("Coming soon.").create().show();
	}
	
	/** Set a new context. */
	void setContext(Context context){
		this.context = context;
	}
	
	/** Set page changing control view. */
	public void setChangePageView(ChangePageView pageChanger){
		this.pageChanger = pageChanger;
	}
	
	/** Set listening parent. */
	public void setListener(PageViewer listener){
		this.listener = listener;
	}
	
	public int getPageNumber(){
		return this.pageNumber;
	}
	
	/** Load next page. */
	public void nextPage(){
		System.out.println("HTML Down");
		lastTouchTime = System.currentTimeMillis();
		// At the last page nothing happens; for example, with 10 pages, page 10 stays at 10.
		if(pageNumber < pdfFile.getPageCount()){
			pageChanged = true;
			// showPage sets pageNumber itself, and only when it loads the page.
			showPage(pageNumber + 1);
		}
	}
	
	/** Load previous page. */
	public void previousPage(){
		System.out.println("HTML Up");
		lastTouchTime = System.currentTimeMillis();
		if(pageNumber > 1){
			pageChanged = true;
			// showPage sets pageNumber itself, and only when it loads the page.
			showPage(pageNumber - 1);
		}
	}
}
