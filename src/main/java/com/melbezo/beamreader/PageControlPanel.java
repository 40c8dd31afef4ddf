package com.melbezo.beamreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Container and controller for single page fragment 
 *
 */

public class PageControlPanel extends LinearLayout {

	WebView webView = null;
	int currentPage = 1; // 1-based
	int lastPage = 0;
	Animation fadeIn;
	private Animation fadeOut;

	// Viewer toolbar voews
	LinearLayout toolbar = null;
	ImageButton prevButton = null;
	ImageButton nextButton = null;
	ImageButton zoomInButton = null;
	ImageButton zoomOutButton = null;

	/**
	 * Set and started only by the document constructor; panels from the other constructors have no
	 * watcher.
	 */
	Thread inactivityWatcher;
	long lastTouchTime = System.currentTimeMillis();
	/**
	 * Set true by showPage; while it is true, showPage and showToolbar do nothing.
	 */
	boolean busy = false;
	/**
	 * Set by the previous and next buttons when they turn the page.
	 */
	boolean changing = false;
	private String filePath;
	String caption;
	Context context;
	XPDFFile document;
	ChangePageView changePageView;

	private LinearLayout textPanel;

	FrameLayout frameLayout = null;
	PanelVisibility listener;

	boolean loaded = false;

	/**
	 * XML Constructor
	 * @param context Android Context
	 * @param attrs XML Attribute set.
	 */
	public PageControlPanel(Context context, AttributeSet attrs) {
		// Only the document constructor builds the child views, so panels made here have null
		// toolbar and webView.
		super(context, attrs);
	}

	/**
	 * Standard Constructor
	 * @param context Android Context
	 */
	public PageControlPanel(Context context) {
		super(context, null);

	}

	/**
	 * Document constructor
	 * @param context Android Context
	 * @param filePath Absolute file path
	 * @param caption User-friendly caption
	 * @param document XPDFFile object
	 */
	public PageControlPanel(Context context, String filePath, String caption, XPDFFile document){
		super(context);

		this.context = context;
		this.filePath = filePath;
		this.caption = caption;
		this.document = document;

		// create container for controls
		textPanel = (LinearLayout) LinearLayout.inflate(context, R.layout.text_view, null);
		// Must come before the findViewById calls below, which search only this panel's own
		// children.
		this.addView(textPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0.0f));

		// initialize animation objects
		fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);

		toolbar = (LinearLayout) findViewById(R.id.LinearLayout06);
		frameLayout = (FrameLayout) findViewById(R.id.FrameLayout01);


		webView = (WebView)findViewById(R.id.license_wv1);
		prevButton = (ImageButton) findViewById(R.id.Button01);
		nextButton = (ImageButton) findViewById(R.id.Button02);
		zoomInButton = (ImageButton) findViewById(R.id.ImageButton01);
		zoomOutButton = (ImageButton) findViewById(R.id.ImageButton02);

		prevButton.setOnClickListener(new PreviousPageClickListener(this));
		nextButton.setOnClickListener(new NextPageClickListener(this,document));
		zoomInButton.setOnClickListener(new ZoomInClickListener(this));
		zoomOutButton.setOnClickListener(new ZoomOutClickListener(this));

		// Zoom goes through the toolbar's zoom buttons instead of the web view's own controls.
		webView.getSettings().setBuiltInZoomControls(false);

		// Hidden at start; showToolbar fades it in.
		toolbar.setVisibility(View.GONE);

		webView.setOnTouchListener(new ViewerTouchListener(this));

		// start view watch thread
		inactivityWatcher = new ViewerInactivityWatcher(this);
		inactivityWatcher.start(); 
	}

	/**
	 * Cached from the web view by showPage just before each page load.
	 */
	float scale;

	/**
	 * No-op while busy. Fades in only on a GONE to VISIBLE change, so repeated calls don't restart
	 * the animation. Needs setChangePageView first.
	 */
	final void showToolbar(){

		if(!busy){
			if(toolbar.getVisibility() == View.GONE){
				toolbar.setVisibility(View.VISIBLE);
				toolbar.startAnimation(fadeIn);
			}
			this.changePageView.showChooserButtons();
		}
	}

	/**
	 * Hides the toolbar and the page chooser buttons
	 */
	public void hideToolbar() {

		// Hidden at once, without animation; the chooser buttons are hidden even if the toolbar
		// was already gone.
		if(toolbar.getVisibility() == View.VISIBLE){
			toolbar.setVisibility(View.GONE);
		}
		this.changePageView.hideChooserButtons();
	}

	/**
	 * Load and show a page while the panel is visible and not busy.
	 * The page number is 1-based not 0-based.
	 * @param page 1-based page number
	 */
	public void showPage(int page){

		// While the panel is hidden or busy, the request is dropped, not queued, and the caller
		// gets no sign of it. busy is set first, so a second call during the load is ignored.
		if(getVisibility() == View.VISIBLE && busy == false){

			// mark viewer as busy
			busy = true;

			// Stored before the title is built: page 3 of 10 with caption Guide shows "3 of 10 -
			// Guide"; a null caption drops the suffix.
			currentPage = page;

			hideToolbar();

			// clear web view
			webView.loadData("", "text/html", "UTF-8"); 

			// clear page and set title
			((Activity)this.context).setTitle(currentPage + " of " + document.getPageCount() + (caption == null ? "" : " - " + caption));
			((Activity)this.context).setProgress(0);
			((Activity)this.context).setProgressBarVisibility(true);
			((Activity)this.context).setProgressBarIndeterminateVisibility(true);

			// launch progress update thread
			new Thread(new ProgressPollTask(this)).start();

			// cache scale
			scale = webView.getScale();

			// start page load
			new PageLoadTask(this).execute(new Void[0]);
		}
	}

	/**
	 * Handle menu item selection
	 * @param item The selected menu item
	 */
	public void handleMenuItem(int featureid, MenuItem item) {

		// Bookmarks and find are ignored here; any item not listed falls through to a "Coming
		// soon." dialog.
		if(item.getItemId() == R.id.gotoPageMenu){

			hideToolbar();
			this.changePageView.showChooser();

		} else if(item.getItemId() == R.id.zoomMenu){

			lastTouchTime = System.currentTimeMillis();
			toolbar.setVisibility(View.VISIBLE);
			toolbar.startAnimation(fadeIn);

		} else if(item.getItemId() == R.id.bookmarksMenu || item.getItemId() == R.id.findMenu){
			// do nothing

		} else {

			// Built on the panel's context, which must be able to host a dialog.
			new AlertDialog.Builder(context)
			.setMessage("Coming soon.")
			.create().show();

		}
	}

	/**
	 * Replaces only this reference; child views keep the context they were created with.
	 */
	void setContext(Context context) {

		this.context = context;
	}

	/**
	 * @return the current 1-based page number
	 */
	public int getPage() {

		return currentPage;
	}

	public void setChangePageView(ChangePageView changer){

		this.changePageView = changer;
	}

	public void setListener(PanelVisibility listener){

		this.listener = listener;
	}
}
