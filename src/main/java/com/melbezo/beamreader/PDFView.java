/*
 * A custom Android view that shows one rendered PDF page at a time, with outline placeholders for
 * up to three pages above and below it. It also handles drag, fling, bounce and page-turn
 * gestures, link taps, zoom, search highlights, font-pack downloads and saving a copy. open()
 * binds a document and creates the zoom control, the Scroller and two helper threads; attaching to
 * a window then starts run() on a render thread, which sizes the per-page arrays, sets the first
 * zoom and loads page 1 through gotoPage and loadPage. Page geometry is measured lazily by
 * getZoomedPageRect into arrays indexed by page minus one, and computeLayout turns it into the
 * scroll bounds and turn points that clampScroll enforces. onTouchEvent and the animateScroll loop
 * both move scrollX and scrollY, and onDraw paints from them through drawPages.
 */
package com.melbezo.beamreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.Scroller;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PDFView extends View implements UICallback, PageLayout, PageChangeListener, Runnable {

	/**
	 * Pages are numbered from 1, and every per-page array is indexed by page number minus one.
	 */
	public final int minPage = 1;
	/**
	 * Base zoom factor given to zoomController.setRange with a page's fit scale; getZoomedPageRect
	 * scales it for pages whose fit differs from baseZoom.
	 */
	private final float zoomStep = 1.8f;
	private final int modeFitWidth = 1;
	private final int modeFitPage = 2;

	/**
	 * Created in open(); onTouchEvent offers each event to it first, and it turns a zoom target
	 * into a real zoom through mapToRange.
	 */
	ZoomControl zoomController;
	/**
	 * Rebuilt on each drawPages call and left holding the last page's scale; foundText reuses it
	 * to map a search hit to screen coordinates.
	 */
	Matrix drawMatrix;
	/**
	 * Ends the invalidateLoop and animateScroll loops; close() sets it, while open() and run()
	 * clear it.
	 */
	private boolean closing;
	private Paint backgroundPaint;
	
	/**
	 * Time of the last redraw that setZoomTarget allowed, used to space those redraws at least 30
	 * ms apart.
	 */
	private long lastDrawTime;
	
	/**
	 * Scale from page pixels (pageRects) to screen pixels for the current page.
	 */
	float zoom;
	/**
	 * Fit scale of the first page measured after a reset; zero means no page has been measured
	 * yet.
	 */
	private float baseZoom;
	
	private float pendingZoom;
	private int paddingX = 16;
	int paddingY = 16;
	
	/**
	 * Monitor that onTouchEvent holds while it checks pageBitmap and hands the event to the zoom
	 * control.
	 */
	String syncLock = "PL";

	private Scroller scroller;

	int viewWidth;
	int viewHeight;

	/**
	 * 1 when the last overscroll was past the page end, 2 when it was past the start; clampScroll
	 * only ends a bounce on the matching edge.
	 */
	private int edgeState;

	/**
	 * Last finger position during a drag, or the last Scroller position while a fling animation
	 * runs.
	 */
	private float lastScrollX;
	private float lastScrollY;
	/**
	 * Pixels added to the scroll position on each animateScroll step, used both for the return
	 * from a horizontal overscroll and for clampScroll's vertical bounce.
	 */
	private float flingVelocityX;
	private float flingVelocityY;

	/**
	 * True while clampScroll's vertical bounce toward a page edge is in progress.
	 */
	private boolean bouncing;

	/**
	 * Movement of the last drag step; ACTION_UP reuses it to size the fling.
	 */
	private float dragDeltaX;
	private float dragDeltaY;
	/**
	 * Scroll position at ACTION_DOWN, restored on whichever axis gets locked out.
	 */
	private float startScrollX;
	private float startScrollY;

	/**
	 * Absolute movement summed over the first two counted moves, used to choose the axis lock.
	 */
	private int sumDeltaY;
	private int sumDeltaX;

	private boolean touching;
	private boolean lockedHorizontal;
	private boolean lockedVertical;
	
	/**
	 * While true, invalidateLoop posts an invalidate every 500 ms; run() clears it when setup
	 * ends.
	 */
	boolean redrawing;
	
	/**
	 * Passed to drawPages as the high-quality flag; it is false during motion so the bitmap is
	 * drawn without dithering or filtering, and true once animateScroll finds the view idle.
	 */
	private boolean needsRedraw = true;

	/**
	 * Runs run(); onAttachedToWindow creates it only when null, and open() nulls it so the next
	 * attach starts a fresh one.
	 */
	private Thread renderThread;

	String fileName;

	private boolean initialized;
	boolean hasLoaded;

	public XPDFFile document;
	private String filePath;
	/**
	 * Scroll bounds and page-turn points of the current page, set by computeLayout.
	 */
	private int maxScrollY;
	private int nextPageTurnY;
	private int minScrollY;
	private int previousPageTurnY;

	/**
	 * Unscaled page rectangles in page pixels at the page's chosen dpi; a null entry means the
	 * page has not been measured yet.
	 */
	private RectF[] pageRects;
	/**
	 * Cache of pageRects scaled by the zoom kept in cachedScales at the same index.
	 */
	private RectF[] scaledPageRects;
	private float[] cachedScales;
	/**
	 * Fit scale per page, zero until the page is measured.
	 */
	private float[] fitWidthScales;
	/**
	 * Zoom factor per page that, with the fit scale, sets the zoom control's range.
	 */
	private float[] zoomFactors;
	/**
	 * Dpi each page was measured at, which foundText needs to convert search hits.
	 */
	int[] pageDpi;

	/**
	 * Rendered current page; while it is null, touches are declined and drawPages paints a white
	 * box instead.
	 */
	Bitmap pageBitmap;
	
	/**
	 * Link rectangles of the current page in page pixels; onTouchEvent scales them by zoom to
	 * hit-test the finger.
	 */
	LinkInfo[] links = new LinkInfo[0];
	Vector linkHistory = new Vector();
	int selectedLinkIndex = -1;
	/**
	 * Links that drawPages outlines; foundLink is the latest search hit and is always drawn
	 * filled.
	 */
	LinkInfo pressedLink = null;
	LinkInfo focusedLink = null;
	LinkInfo foundLink = null;
	boolean searching = false;
	Vector bookmarks = null;
	boolean outlineCancelled = false;
	
	int downX = -1;
	int downY = -1;
	boolean tapValid = false;
	
	/**
	 * zoomTarget is what the zoom control last asked for, and appliedZoomTarget is what applyZoom
	 * last converted into zoom; a mismatch triggers a rescale.
	 */
	private int appliedZoomTarget;
	private int zoomTarget;
	
	/**
	 * Counts the moves that passed the 3-pixel threshold; the axis lock is chosen when it is 1,
	 * that is on the second such move.
	 */
	private int moveCount;
	
	private int endOverscroll;
	private int startOverscroll;
	/**
	 * Vertical offset of the current page's top: paddingY plus the zoomed height and padding of up
	 * to three pages above it.
	 */
	private int totalHeight;

	int pageCount;
	int currentPage = 1;

	/**
	 * Set by loadPage; while true, drags cannot turn pages and ACTION_UP starts no fling.
	 */
	boolean pageLoading;
	int searchProgress;
	
	PanelVisibility touchListener;
	View gotoPageView;
	OutlineInfo[] outline;
	ProgressDialog progressDialog;
	
	/**
	 * Scroll position in zoomed pixels, measured in a layout that includes the pages above, so
	 * totalHeight puts the current page's top at the top of the view.
	 */
	float scrollY;
	float scrollX;

	/**
	 * Translation drawPages applied to the current page; onTouchEvent subtracts it from the finger
	 * position to get page coordinates.
	 */
	int renderOffsetX = 0;
	int renderOffsetY = 0;
	
	/**
	 * Height of the placeholders above the current page at the last draw, used by scrollToLink.
	 */
	int scrollAdjust = 0;
	
	boolean cancelled = false;
	boolean inForeground = false;
	/**
	 * abortRender and close wait until this is true, and postLinkClick drops clicks while it is
	 * false.
	 */
	boolean renderIdle = true;

	ProgressDialog searchDialog = null;
	int searchMax = 100;
	
	Context context;
	
	/**
	 * Created with the constructing thread's looper, so progress Bundles sent from worker threads
	 * are handled on that thread.
	 */
	private Handler messageHandler = new ProgressHandler(this);
	Message progressMessage = new Message();
	Bundle progressData = new Bundle();
	
	public PDFView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor stores context; open() stores it whichever constructor was used.
	 */
	public PDFView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
	}

	public PDFView(Context context, AttributeSet attributeSet, int i) {
		super(context, attributeSet, i);
	}

	/**
	 * Tries fileName, then "Copy of " + fileName, then "Copy (2) of ", "Copy (3) of " and so on
	 * until no file exists; directory is joined without a separator, so it must end with one.
	 */
	private String uniqueFileName(String directory, String fileName) {
		int attempt = 0;
		String proposedName = fileName;
		while (new File(directory + proposedName).exists()) {
			if (attempt == 0) {
				proposedName = "Copy of " + fileName;
			} else {
				proposedName = "Copy (" + (attempt + 1) + ") of " + fileName;
			}
			attempt++;
		}
		return proposedName;
	}

	/**
	 * The (-1, -1) pair marks a release as not being a tap.
	 */
	private void updateTapState(int x, int y) {
		if (x == -1 && y == -1) {
			tapValid = false;
		} else {
			tapValid = true;
		}
	}

	/**
	 * The click runs later on the UI thread through post, and only while no render is in progress;
	 * otherwise it is dropped.
	 */
	private void postLinkClick(LinkInfo linkInfo) {
		if (renderIdle) {
			post(new LinkFollowTask(this, linkInfo));
		}
	}
	
	/**
	 * Every array is sized from the document's page count and starts null or zero, which
	 * getZoomedPageRect and the scale getters read as "not measured".
	 */
	private void allocatePageArrays(String fileNameValue) {
		pageCount = document.getPageCount();
		fitWidthScales = new float[pageCount];
		zoomFactors = new float[pageCount];
		cachedScales = new float[pageCount];
		scaledPageRects = new RectF[pageCount];
		pageRects = new RectF[pageCount];
		pageDpi = new int[pageCount];
	}

	private boolean inRange(int value, int min, int max) {
		// Both bounds are inclusive.
		return value >= min && value <= max;
	}

	/**
	 * Scrolls horizontally only when the link's left edge lies outside the first three quarters of
	 * the view, for example scrollX 100 with viewWidth 400 accepts 100 to 400, and a link at 450
	 * moves scrollX to 450.
	 */
	void scrollToLink(LinkInfo linkInfo) {
		int scrollLeft = (int) (linkInfo.left * zoom);
		if (!inRange(scrollLeft, (int) scrollX, (int) scrollX + viewWidth
				- (viewWidth / 4))) {
			scrollX = linkInfo.left * zoom;
		}
		// The sum reduces to linkInfo.bottom * zoom, the link's bottom edge in zoomed pixels.
		int linkBottomY = (int) (linkInfo.top * zoom + (linkInfo.bottom
				* zoom - linkInfo.top * zoom));
		if (!inRange(linkBottomY, (int) scrollY - scrollAdjust + (int) (viewHeight / 1.5), (int) scrollY
				+ viewHeight - scrollAdjust - (int) (viewHeight / 1.5))) {
			// scrollY is set so the link's bottom lands viewHeight / 1.5 plus paddingY below the
			// top of the view, with scrollAdjust cancelling the height of the placeholders above.
			scrollY = (float) ((linkInfo.bottom * zoom) - (viewHeight / 1.5) + scrollAdjust);
		}
		clampScroll();
	}

	/**
	 * Returns true only while the current time is still before a fixed cutoff and AgreementStore
	 * has no expiry flag; otherwise it sets the flag, so later calls fail too, and shows an alert.
	 */
	public static boolean checkDemoExpiry(Context context) {
		boolean valid;
		Calendar calendar = Calendar.getInstance();
		calendar.set(2010, 0, 15);
		long expiryMillis = calendar.getTimeInMillis();
		if (expiryMillis >= System.currentTimeMillis() && !AgreementStore.isExpired()) {
			valid = true;
		} else {
			AgreementStore.setExpired();
			new AlertDialog.Builder(context)
					.setMessage("This demo version has expired.").create()
					.show();
			valid = false;
		}
		return valid;
	}

	/**
	 * Polls every 500 ms until closing; postInvalidate can be called from a non-UI thread, and
	 * every exception, including an interrupt, is swallowed so the loop continues.
	 */
	final void invalidateLoop() {
		while (!closing) {
			try {
				if (redrawing) {
					postInvalidate();
					Thread.sleep(500);
				} else {
					Thread.sleep(500);
				}
			} catch (Throwable e) {
				// ignore
			}
		}
	}

	/**
	 * The Install button receives taskId so its listener knows which install to run, while Cancel
	 * goes to FinishDialogClickListener.
	 */
	final void showFontWarning(final int taskId) {
		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setIcon(R.drawable.warning)
				.setTitle("Warning")
				.setMessage(
						"This document requires additional fonts that do not exist on your device. Please click \"Install\" to download required fonts to your memory card. Your internet connection will be used.")
				.setPositiveButton("Install", new PageDialogClickListener(this, taskId))
				.setNegativeButton("Cancel", new FinishDialogClickListener(this)).create();
		// The dialog appears only when inForeground is false; otherwise taskId 1 or 2 picks a
		// runnable to post to the UI thread instead.
		if (!inForeground) {
			alertDialog.show();
		} else {
			if (taskId == 1) {
				post(new ViewUpdateRunnable(this));
			}
			if (taskId == 2) {
				post(new ViewRefreshRunnable(this));
			}
		}
	}

	/**
	 * Runs until closing, one step of 30 to 100 ms at a time, and moves scrollX and scrollY from
	 * either the Scroller or the fling velocity, turning overscroll into a return velocity.
	 */
	final void animateScroll() {
		while (!closing) {
			try {
				// The view counts as idle with no Scroller animation, no finger, no velocity and
				// no bounce. The first idle pass after motion waits 100 ms and requests a
				// high-quality redraw, unless the page is still overscrolled, in which case
				// clampScroll starts a bounce.
				if (scroller.isFinished() && !touching && flingVelocityX == 0
						&& flingVelocityY == 0 && !bouncing) {
					if (!needsRedraw) {
						if (endOverscroll == 0 && startOverscroll == 0) {
							Thread.sleep(100);
							needsRedraw = true;
							postInvalidate();
						} else {
							clampScroll();
						}
					}
					needsRedraw = true;
				} else {
					needsRedraw = false;
				}
				RectF pageRect = getZoomedPageRect(currentPage, zoom);
				// View width minus both paddings, the span used to test the right edge.
				int pageWidth = viewWidth - paddingX - paddingX;
				// Follows the Scroller only while no velocity is set and the position is less than
				// 70 px past the left, top or right edge. Each step adds the Scroller's movement
				// since the last step, with the sign flipped because the Scroller follows the
				// finger.
				if (scroller.computeScrollOffset() && flingVelocityX == 0
						&& flingVelocityY == 0 && !(scrollX < -70)
						&& !(scrollY < -70)
						&& !(scrollX + pageWidth > pageRect.right + 70)) {
					dragDeltaX = (int) (lastScrollX - scroller.getCurrX());
					dragDeltaY = (int) (lastScrollY - scroller.getCurrY());
					// Horizontal scrolling applies only when the zoomed page is wider than the
					// view.
					if (getZoomedPageRect(currentPage, zoom).right > viewWidth) {
						scrollX = scrollX + dragDeltaX;
					}
					scrollY = scrollY + dragDeltaY;
					clampScroll();
					lastScrollX = scroller.getCurrX();
					lastScrollY = scroller.getCurrY();
					postInvalidate();
					Thread.sleep(30);
				} else if (touching) {
					flingVelocityX = 0;
					flingVelocityY = 0;
					Thread.sleep(50);
				} else if (!(scrollX < 0)
						&& !(scrollY < 0)
						&& !(scrollX + pageWidth > pageRect.right)
						|| ((flingVelocityX != 0 || flingVelocityY != 0) && scroller
								.isFinished())) {
					if (flingVelocityX != 0 || flingVelocityY != 0) {
						if (!scroller.isFinished()) {
							scroller.abortAnimation();
						}
						scrollX += flingVelocityX;
						scrollY += flingVelocityY;
						clampScroll();
						// A positive X velocity is the return from a left overscroll, so it stops
						// exactly at 0; a negative one returns from the right edge and stops at
						// pageRect.right - pageWidth. The vertical stop at 0 applies only while
						// clampScroll runs no bounce of its own.
						if (flingVelocityX > 0 && scrollX >= 0 && !bouncing) {
							flingVelocityX = 0;
							scrollX = 0;
						}
						if (flingVelocityY > 0 && scrollY >= 0 && !bouncing) {
							flingVelocityY = 0;
							scrollY = 0;
						}
						if (flingVelocityX < 0 && scrollX <= pageRect.right - pageWidth && !bouncing) {
							flingVelocityX = 0;
							scrollX = pageRect.right- pageWidth;
						}
						postInvalidate();
						Thread.sleep(30);
					} else {
						Thread.sleep(50);
					}
				} else {
					if (!scroller.isFinished()) {
						scroller.abortAnimation();
					}
					if (scrollX < 0) {
						flingVelocityX = -scrollX / 8;
						if (flingVelocityX < 5) {
							flingVelocityX = 5;
						}
					}
					if (scrollY < 0) {
						flingVelocityY = -scrollY / 8;
						if (flingVelocityY < 5) {
							flingVelocityY = 5;
						}
					}
					if (scrollX + pageWidth > pageRect.right) {
						flingVelocityX = (pageRect.right - (scrollX + pageWidth)) / 8;
						if (flingVelocityX > -5) {
							flingVelocityX = -5;
						}
					}
				}
			} catch (Throwable e) {
				// ignore
			}
		}
	}

	private void showGotoDialog() {
		((Activity)this.context).showDialog(1);
	}

	// bounces back from the page edges and turns the page when dragged far enough past them
	private void clampScroll() {
		// loadPage and run set -1 while the page's bounds are unknown, so no bounce or page turn
		// happens until computeLayout runs.
		if (maxScrollY == -1 || minScrollY == -1) {
			startOverscroll = 0;
			endOverscroll = 0;
		} else {
			// Overscroll past the page end is how far scrollY is beyond maxScrollY, plus one, so
			// it is nonzero from maxScrollY on.
			endOverscroll = (int) scrollY - maxScrollY + 1;
			// Back inside the end bound, a bounce that began at the end (edgeState 1) stops at
			// maxScrollY - 1.
			if (scrollY < maxScrollY) {
				endOverscroll = 0;
				if (bouncing && edgeState == 1) {
					scrollY = maxScrollY - 1;
					flingVelocityY = 0;
					bouncing = false;
					postInvalidate();
				}
			}
			// Past the turn point, or resting at or beyond maxScrollY with the Scroller idle, an
			// upward bounce starts once the finger is up, at one eighth of the overscroll and at
			// least 5 px a step; 120 px of overscroll gives -15, and 24 px gives -3, raised to -5.
			if (scrollY > nextPageTurnY
					|| (scrollY >= maxScrollY && scroller.isFinished())) {
				if (!touching && !bouncing) {
					scroller.abortAnimation();
					flingVelocityY = -endOverscroll / 8;
					if (flingVelocityY > -5) {
						flingVelocityY = -5;
					}
					bouncing = true;
				}
				// A page turn needs the finger down, no page loading, and a drag beyond nextPageTurnY.
				if (!pageLoading && touching && scrollY > nextPageTurnY && currentPage < pageCount) {
					gotoPage(currentPage + 1);
				}
			}
			if (endOverscroll != 0) {
				edgeState = 1;
			}
			// Overscroll at the page start is measured below minScrollY. It is forced to 0
			// when negative or when end overscroll is set, so at most one of the two is nonzero.
			startOverscroll = -((int) scrollY - minScrollY + 1);
			if (startOverscroll < 0 || endOverscroll != 0) {
				startOverscroll = 0;
			}
			// Back inside the start bound, a bounce that began at the start (edgeState 2) stops
			// exactly at minScrollY.
			if (scrollY > minScrollY) {
				startOverscroll = 0;
				if (bouncing && edgeState == 2) {
					scrollY = minScrollY;
					flingVelocityY = 0;
					bouncing = false;
					postInvalidate();
				}
			}
			if (scrollY < previousPageTurnY
					|| (scrollY < minScrollY && scroller.isFinished())) {
				// Bounces down at one eighth of the start overscroll, at least 5 px a step.
				if (!touching && !bouncing) {
					scroller.abortAnimation();
					flingVelocityY = startOverscroll / 8;
					if (flingVelocityY < 5) {
						flingVelocityY = 5;
					}
					bouncing = true;
				}
				// Dragging below previousPageTurnY turns back a page. On page 1 minScrollY is
				// hugely negative, so this never fires there.
				if (!pageLoading && touching && scrollY < previousPageTurnY && currentPage > minPage) {
					gotoPage(currentPage - 1);
				}
			}
			if (startOverscroll != 0) {
				edgeState = 2;
			}
		}
	}

	/**
	 * Must run after any change of zoom or current page, because getMaxScrollY and the other bound
	 * getters read the totalHeight set here.
	 */
	final void computeLayout() {
		int startPage = currentPage - 3;
		if (startPage < minPage) {
			startPage = minPage;
		}
		// Pages above the current one are measured at the current page's zoom. For example, on
		// page 5 with pages 2 to 4 each 1000 px tall and paddingY 16, totalHeight is 16 + 3 * 1016
		// = 3064.
		int i = paddingY;
		for (int page = startPage; page < currentPage; ++page) {
			RectF pageRect = getZoomedPageRect(page, getPageZoom(currentPage));
			float offsetY = pageRect.bottom + paddingY;
			i = (int) (i + offsetY);
		}
		totalHeight = i;
		maxScrollY = getMaxScrollY(currentPage);
		nextPageTurnY = getNextPageTurnY(currentPage);
		minScrollY = getMinScrollY(currentPage);
		previousPageTurnY = getPreviousPageTurnY(currentPage);
	}

	/**
	 * Deletes the files in /sdcard/tmp that TempFileFilter accepts; any error, including a missing
	 * listing, is ignored.
	 */
	private void clearTmpFiles() {
		try {
			File path = new File("/sdcard/tmp");
			if (path.exists()) {
				File[] files = path.listFiles(new TempFileFilter(this));
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
		} catch (Throwable e) {
			// ignore
		}
	}

	final void installUnicodeFonts() {
		// Cleared first so that an earlier cancel does not stop the new download.
		cancelled = false;
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setMessage("Please wait while loading...");
		progressDialog.setTitle("Installing fonts");
		progressDialog.setCancelable(true);
		progressDialog.setIcon(this.context.getResources().getDrawable(R.drawable.menu_info));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The maximum stays 0 until the download sends the content length through messageHandler.
		progressDialog.setMax(0);
		progressDialog.setProgress(0);
		BackgroundTask task = new DocumentLoadTask(this);
		// Cancelling the dialog hands the running task to the listener.
		progressDialog.setOnCancelListener(new TaskCancelListener(this, task));
		progressDialog.show();
		task.execute(new Void[] {});
	}

	final void installUnicodeFontPack() {
		// Same dialog setup as installUnicodeFonts, but with LoadDocumentTask and
		// CancelTaskListener as the task and listener.
		cancelled = false;
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setMessage("Please wait while loading...");
		progressDialog.setTitle("Installing fonts");
		progressDialog.setCancelable(true);
		progressDialog.setIcon(this.context.getResources().getDrawable(R.drawable.menu_info));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(0);
		progressDialog.setProgress(0);
		BackgroundTask task = new LoadDocumentTask(this);
		progressDialog.setOnCancelListener(new CancelTaskListener(this, task));
		progressDialog.show();
		task.execute(new Void[] {});
	}

	/**
	 * Downloads a zip to /sdcard/.br, reporting progress, unpacks it there unless the download was
	 * cancelled, and always deletes the archive at the end.
	 */
	final void downloadUnicodeZip() {
		InputStream is = null;
		FileOutputStream fos = null;
		URL url = null;
		boolean downloaded = false;
		try {
			// The base address comes from the beamreader.downloads system property, with a
			// built-in default.
			url = new URL(System.getProperty("beamreader.downloads", "https://downloads.example/br-support") + "/unicode.zip");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();
			// getContentLength is -1 when the server gives no length, and that value is passed on
			// as the maximum as is.
			int pmax = urlConnection.getContentLength();
			progressMessage = new Message();
			progressData = new Bundle();
			progressData.putInt("fontLoadProgressMax", pmax);
			progressMessage.setData(progressData);
			messageHandler.sendMessage(progressMessage);
			is = urlConnection.getInputStream();
			fos = new FileOutputStream("/sdcard/.br/unicode.zip");
			int progress = 0;
			int bytesRead = 0;
			byte[] buffer = new byte[2048];
			// Reads 2048-byte blocks until end of stream or cancel, sending the running byte total
			// after each block.
			while (!cancelled) {
				bytesRead = is.read(buffer);
				if (bytesRead > 0) {
					fos.write(buffer, 0, bytesRead);
					progress = progress + bytesRead;
					progressMessage = new Message();
					progressData = new Bundle();
					progressData.putInt("fontLoadProgress", progress);
					progressMessage.setData(progressData);
					messageHandler.sendMessage(progressMessage);
				} else {
					break;
				}
			}
			fos.close();
			is.close();
			// This is reached after a cancel too; the check below then skips unpacking.
			downloaded = true;
		} catch (IOException e) {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException closeError) {
			}
		}
		// Only a whole archive is unpacked. After a failed download the page renders again, and
		// its missing fonts start the install again.
		if (!cancelled && downloaded) {
			try {
				InputStream zis = new FileInputStream("/sdcard/.br/unicode.zip");
				ZipInputStream zipStream = new ZipInputStream(zis);
				ZipEntry ze;
				while ((ze = zipStream.getNextEntry()) != null) {
					// never write outside the target folder
					if (ze.getName().contains("..")) {
						continue;
					}
					// Directory entries become folders, and file entries are copied under
					// /sdcard/.br with their entry names.
					if(ze.isDirectory()) {
						File destFile = new File("/sdcard/.br/" + ze.getName());
						if (!destFile.exists()) {
							try {
								destFile.mkdirs();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						FileOutputStream fout = new FileOutputStream("/sdcard/.br/" + ze.getName());
		                 byte[] buffer = new byte[2048];
		                 int bytesRead=0;
		                 // A cancel stops the copy of the current entry, and the loop then moves
		                 // on to the next one.
		                 while (!cancelled) {
		                       bytesRead=zipStream.read(buffer);
		                       if (bytesRead>0) {
		                              fout.write(buffer,0,bytesRead);
		                       } else {
		                        break;
		                       }
		                 }
		                 fout.close();
					}
				}
				zipStream.close();
				zis.close();
			} catch (IOException e) {
			}
		}
		File unicodeFontPack = new File("/sdcard/.br/unicode.zip");
		if (unicodeFontPack.exists()) {
			unicodeFontPack.delete();
		}
	}

	/**
	 * Same steps as downloadUnicodeZip for the unicode-font archive, except that cancel is checked
	 * between zip entries rather than while copying one.
	 */
	final void downloadUnicodeFontZip() {
		InputStream is = null;
		FileOutputStream fos = null;
		URL url = null;
		boolean downloaded = false;
		try {
			url = new URL(System.getProperty("beamreader.downloads", "https://downloads.example/br-support") + "/unicode-font.zip");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();
			int pmax = urlConnection.getContentLength();
			progressMessage = new Message();
			progressData = new Bundle();
			progressData.putInt("fontLoadProgressMax", pmax);
			progressMessage.setData(progressData);
			messageHandler.sendMessage(progressMessage);
			is = urlConnection.getInputStream();
			fos = new FileOutputStream("/sdcard/.br/unicode-font.zip");
			int progress = 0;
			int bytesRead = 0;
			byte[] buffer = new byte[2048];
			while (!cancelled) {
				bytesRead = is.read(buffer);
				if (bytesRead > 0) {
					fos.write(buffer, 0, bytesRead);
					progress = progress + bytesRead;
					progressMessage = new Message();
					progressData = new Bundle();
					progressData.putInt("fontLoadProgress", progress);
					progressMessage.setData(progressData);
					messageHandler.sendMessage(progressMessage);
				} else {
					break;
				}
			}
			fos.close();
			is.close();
			downloaded = true;
		} catch (IOException e) {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException closeError) {
			}
		}
		// Only a whole archive is unpacked. After a failed download the page renders again, and
		// its missing fonts start the install again.
		if (!cancelled && downloaded) {
			try {
				InputStream zis = new FileInputStream("/sdcard/.br/unicode-font.zip");
				ZipInputStream zipStream = new ZipInputStream(zis);
				ZipEntry ze;
				// Cancel ends unpacking before the next entry, and an entry already started is
				// always copied whole.
				while (!cancelled && (ze = zipStream.getNextEntry()) != null) {
					// never write outside the target folder
					if (ze.getName().contains("..")) {
						continue;
					}
					if(ze.isDirectory()) {
						File destFile = new File("/sdcard/.br/" + ze.getName());
						if (!destFile.exists()) {
							try {
								destFile.mkdirs();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						FileOutputStream fout = new FileOutputStream("/sdcard/.br/" + ze.getName());
		                 byte[] buffer = new byte[2048];
		                 int bytesRead=0;
		                 while (true) {
		                       bytesRead=zipStream.read(buffer);
		                       if (bytesRead>0) {
		                              fout.write(buffer,0,bytesRead);
		                       } else {
		                        break;
		                       }
		                 }
		                 fout.close();
					}
				}
				zipStream.close();
				zis.close();
			} catch (IOException e) {
			}
		}
		File unicodeFontPack = new File("/sdcard/.br/unicode-font.zip");
		if (unicodeFontPack.exists()) {
			unicodeFontPack.delete();
		}
	}

	/**
	 * Id 1 inflates the go-to-page layout and keeps it in gotoPageView for prepareDialog; every
	 * other id returns null.
	 */
	public Dialog createDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			gotoPageView = LayoutInflater.from(context).inflate(R.layout.goto_page, null);
			dialog = new AlertDialog.Builder(context)
				.setIcon(R.drawable.gotopage)
				.setTitle(R.string.gotopage_string)
				.setView(gotoPageView)
				.setPositiveButton(R.string.dialog_ok, new GoToPageDialogClickListener(this))
				.setNegativeButton(R.string.dialog_cancel, new NoOpDialogClickListener(this)).create();
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Returns the page's rectangle scaled by zoom, or null before the page arrays exist. The first
	 * call for a page also fills pageRects, fitWidthScales, zoomFactors and pageDpi, and the
	 * scaled rectangle is cached until a different zoom is asked for. Like getPageScale,
	 * getPageFactor and onSizeChanged, it is synchronized on this view.
	 */
	@Override
	public synchronized RectF getZoomedPageRect(int pageNumber, float zoom) {
		RectF zoomedPageRect = null;
		int index = pageNumber - 1;
		if (pageRects == null) {
			zoomedPageRect = null;
		} else {
			if (pageRects[index] == null) {
				pageRects[index] = new RectF();
				Point pageSize = new Point();
				// First measures the page at 150 dpi.
				document.getPageSize(index, pageSize, 150);
				int pageWidth = pageSize.x;
				int pageHeight = pageSize.y;
				// keeps the rendered page area within bounds by adjusting the DPI
				float region = pageWidth * pageHeight * 2;
				float targetRegion = 0f;
				if (region > 6.86432E06f) {
					targetRegion = 6.86432E06f;
				} else if (region < 5.9E06f) {
					targetRegion = 5.9E06f;
				}
				int newDpi;
				if (targetRegion != 0f) {
					newDpi = (int) ((float) 150 / (float) Math.sqrt(region / targetRegion));
					if (newDpi > 150) {
						newDpi = 150;
					}
					document.getPageSize(index, pageSize, newDpi);
					pageWidth = pageSize.x;
					pageHeight = pageSize.y;
				} else {
					newDpi = 150;
				}
				pageRects[index] = new RectF(0, 0, pageWidth, pageHeight);
				float widthScale;
				// In a portrait view, a portrait page is fitted to the width and a landscape page
				// to the height; in a landscape view every page is fitted to the width. For
				// example, a 480-wide view with a 1240-wide portrait page gives (480 - 32) / 1240,
				// about 0.361.
				if (viewWidth < viewHeight) {
					if (pageWidth < pageHeight) {
						widthScale= (viewWidth - paddingX * 2f) / pageWidth;
					} else {
						widthScale= (viewHeight - paddingY * 2f) / pageHeight;
					}
				} else {
					widthScale= (viewWidth - paddingX * 2f) / pageWidth;
				}
				// The first page measured after a reset sets baseZoom and keeps zoomStep as its
				// factor. Others scale it by their fit relative to baseZoom; a fit of 0.5 against
				// a baseZoom of 0.25 gives 1.8 * 2 = 3.6.
				float scaleFactor = zoomStep;
				if (baseZoom == 0) {
					baseZoom = widthScale;
				} else {
					scaleFactor = zoomStep * (widthScale / baseZoom);
				}
				fitWidthScales[index] = widthScale;
				zoomFactors[index] = scaleFactor;
				pageDpi[index] = newDpi;
			}
			// Exact float comparison, so any zoom change rebuilds the scaled rectangle.
			if (scaledPageRects[index] == null
					|| cachedScales[index] != zoom) {
				RectF zoomedPageRect2 = new RectF();
				Matrix drawMatrix = new Matrix();
				drawMatrix.setScale(zoom, zoom);
				drawMatrix.mapRect(zoomedPageRect2, pageRects[index]);
				scaledPageRects[index] = zoomedPageRect2;
				cachedScales[index] = zoom;
			}
			zoomedPageRect = scaledPageRects[index];
		}
		return zoomedPageRect;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// open() nulls renderThread, so the next attach after it starts a new run().
		if (renderThread == null) {
			renderThread = new Thread(this);
			renderThread.start();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (backgroundPaint == null) {
			backgroundPaint = new Paint();
			backgroundPaint.setColor(Color.WHITE);
			backgroundPaint.setStyle(Style.FILL);
		}
		// Applies any zoom the zoom control asked for before painting, so the new zoom and scroll
		// show in this frame.
		applyZoom();
		if (document != null) {
			drawPages(canvas, canvas
					.getClipBounds(), (int) scrollX, (int) scrollY, paddingX, paddingY, viewWidth, viewHeight, zoom, this, currentPage,
					needsRedraw);
		} else {
			canvas.drawRect(canvas.getClipBounds(), backgroundPaint);
		}
		if (zoomController != null) {
			// The zoom control is drawn over the pages with the same quality flag.
			zoomController.draw(canvas, needsRedraw);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

	@Override
	protected synchronized void onSizeChanged(int width, int height,
			int oldWidth, int oldHeight) {
		// With the page arrays present, every cached measure is cleared because the fit scales
		// depend on the view size. The current page is measured again, the zoom range and position
		// are reset, and scrollY = totalHeight puts the current page's top at the top of the view.
		viewWidth = width;
		viewHeight = height;
		if (currentPage == -1) {
			scrollX = 0;
			scrollY = 0;
		} else {
			scrollX = 0;
			scrollY = totalHeight;
			if (pageRects != null) {
				for (int i = 0; i < pageRects.length; ++i) {
					fitWidthScales[i] = 0f;
					zoomFactors[i] = 0f;
					scaledPageRects[i] = null;
					pageRects[i] = null;
					cachedScales[i] = 0f;
				}
				baseZoom = 0f;
				float newZoom = getPageScale(currentPage);
				float newZoomFactor = getPageFactor(currentPage);
				zoomController.setRange(newZoom, newZoomFactor);
				zoomController.layout(width, height);
				zoomController.setPositionFromX(newZoom);
				scrollX = 0;
				scrollY = totalHeight;
				applyZoom();
				requestRedraw();
			}
			super.onSizeChanged(width, height, oldWidth, oldHeight);
		}
	}

	/**
	 * Hit-tests links in page pixels: the finger position minus renderOffset is compared with the
	 * link edges times zoom.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// One array for the whole event: a page load replaces the field on the render thread.
		LinkInfo[] links = this.links;
		synchronized (syncLock) {
			// While no page bitmap exists, touches are declined, and an event the zoom control
			// uses goes no further.
			if (pageBitmap == null) {
				return false;
			}
			if (zoomController.handleTouch(event)) {
				return true;
			}
			if (touchListener != null) {
				touchListener.hideControls();
			}
		}
		// Press: stops any fling or bounce, records the start point and scroll position, and marks
		// the first link under the finger as pressed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int selected = 0;
			pressedLink = null;
			// Only the first link under the finger is taken; overlapping later links are cleared. The
			// finger is measured from where drawPages put the page.
			for (int i = 0; i < links.length; i++) {
				if (links[i] != null
						&& inRange((int) event.getX() - renderOffsetX, (int) (links[i].left * zoom), (int) (links[i].right * zoom))
						&& inRange((int) event.getY() - renderOffsetY, (int) (links[i].top * zoom), (int) (links[i].bottom * zoom))) {
					if (selected == 0) {
						links[i].down = true;
						links[i].press = true;
						focusedLink = links[i];
						selectedLinkIndex = i;
						pressedLink = null;
						selected = 1;
					} else {
						links[i].press = false;
						links[i].down = false;
					}
				}
			}
			downX = (int) event.getX();
			downY = (int) event.getY();
			bouncing = false;
			flingVelocityX = 0;
			flingVelocityY = 0;
			touching = true;
			scroller.abortAnimation();
			hasLoaded = false;
			lastScrollX = (int) event.getX();
			lastScrollY = (int) event.getY();
			needsRedraw = false;
			moveCount = 0;
			sumDeltaY = 0;
			sumDeltaX = 0;
			dragDeltaY = 0;
			dragDeltaX = 0;
			lockedHorizontal = false;
			lockedVertical = false;
			startScrollX = scrollX;
			startScrollY = scrollY;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Horizontal movement counts only when the zoomed page is wider than the view.
			if (!lockedHorizontal && getZoomedPageRect(currentPage, zoom).right > viewWidth) {
				dragDeltaX = (int) (lastScrollX - event.getX());
			}
			if (!lockedVertical) {
				dragDeltaY = (int) (lastScrollY - event.getY());
			}
			// Steps under 3 px on both axes return before lastScroll is updated, so slow movement
			// builds up until it passes the threshold.
			if (Math.abs(dragDeltaX) < 3 && Math.abs(dragDeltaY) < 3) {
				return true;
			}
			sumDeltaX = (int) (sumDeltaX + Math.abs(dragDeltaX));
			sumDeltaY = (int) (sumDeltaY + Math.abs(dragDeltaY));
			// lock the drag to one axis after the first move
			if (moveCount == 1) {
				// X wins when its total is more than twice Y's; sums of 40 and 10 give 20 > 10, so
				// vertical movement is locked and scrollY snaps back. If neither axis is twice the
				// other, nothing is locked.
				if ((sumDeltaX / 2) > sumDeltaY) {
					lockedVertical = true;
					scrollY = startScrollY;
				} else if ((sumDeltaY / 2) > sumDeltaX) {
					lockedHorizontal = true;
					scrollX = startScrollX;
				}
			}
			if (!lockedHorizontal && getZoomedPageRect(currentPage, zoom).right > viewWidth) {
				scrollX = scrollX + dragDeltaX;
			}
			if (!lockedVertical) {
				scrollY = scrollY + dragDeltaY;
			}
			clampScroll();
			lastScrollX = (int) event.getX();
			lastScrollY = (int) event.getY();
			moveCount++;
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The release is a tap when it lands within 6 px of the press on both axes.
			if (inRange(downX, (int) event.getX() - 6, (int) event.getX() + 6)
					&& inRange(downY, (int) event.getY() - 6,
							(int) event.getY() + 6)) {
				this.updateTapState(downX, downY);
			} else {
				this.updateTapState(-1, -1);
			}
			for (int i = 0; i < links.length; i++) {
				if (links[i] != null) {
					if (inRange((int) event.getX() - renderOffsetX, (int) (links[i].left * zoom), (int) (links[i].right * zoom))
							&& inRange((int) event.getY() - renderOffsetY, (int) (links[i].top * zoom), (int) (links[i].bottom * zoom))) {
						// A link fires only when it was pressed at ACTION_DOWN, the release is
						// inside it, and the gesture was a tap; a release outside a link clears
						// its flags and focusedLink.
						if (links[i].down && tapValid) {
							links[i].press = true;
							links[i].down = false;
							focusedLink = links[i];
							pressedLink = null;
							postLinkClick(links[i]);
						}
					} else {
						focusedLink = null;
						links[i].press = false;
						links[i].down = false;
					}
				}
			}
			touching = false;
			// A horizontal fling is possible only for a page wider than the view, and scrollStartX
			// of 0 marks that no horizontal fling happens.
			int scrollStartX = 0;
			int deltaX = 0;
			if (getZoomedPageRect(currentPage, zoom).right > viewWidth) {
				scrollStartX = (int) event.getX();
				deltaX = (int) (lastScrollX - event.getX());
			} else {
				lastScrollX = (int) event.getX();
			}
			int deltaY = (int) (lastScrollY - event.getY());
			// A fling starts when the mean of the last drag step and the release step reaches 3 px
			// on either axis. A Y step of 4 and a dragDeltaY of 3 give 7 >> 1 = 3, which flings;
			// steps of 2 and 2 on both axes do not.
			if (!((int) (Math.abs(deltaX) + Math.abs(dragDeltaX)) >> 1 < 3
				&& (int) (Math.abs(deltaY) + Math.abs(dragDeltaY)) >> 1 < 3
				)) {
				// A locked-out axis snaps back to its start and adds nothing to the fling.
				if (lockedVertical) {
					dragDeltaY = 0;
					scrollY = startScrollY;
				}
				if (lockedHorizontal) {
					dragDeltaX = 0;
					scrollX = startScrollX;
				}
				// No fling while a page loads, or when neither axis has a step to fling.
				if ((scrollStartX == 0
						&& dragDeltaY == 0)
						|| pageLoading) {
					scroller.abortAnimation();
				} else {
					// The Scroller travels ten times the last step against the finger for 750 ms;
					// a dragDeltaY of 12 scrolls about 120 px further.
					scroller.startScroll(scrollStartX,
							(int) event.getY(),
							scrollStartX == 0 ? 0 : (int) -(dragDeltaX * 10),
							(int) -(dragDeltaY * 10), 750);
				}
				clampScroll();
			}
		}
		return true;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * Marks the bounds unknown and clears any overscroll and bounce so clampScroll does nothing
	 * until the new layout exists, then renders the page on a new thread through PageRenderTask.
	 */
	public void loadPage(int pageNumber, boolean killBitmap) {
		this.foundLink = null;
		this.pageLoading = true;
		endOverscroll = 0;
		startOverscroll = 0;
		maxScrollY = -1;
		minScrollY = -1;
		flingVelocityY = 0;
		bouncing = false;
		Thread renderPageThread = new Thread(new PageRenderTask(this, pageNumber, killBitmap));
		renderPageThread.start();
	}
	
	@Override
	public void run() {
		try {
			maxScrollY = -1;
			minScrollY = -1;
			closing = false;
			// All page arrays are allocated before anything is measured; until then the geometry
			// getters return null or zero.
			allocatePageArrays(filePath);
			initialized = false;
			scrollY = 0;
			scrollX = 0;
			hasLoaded = true;
			currentPage = 1;
			post(new TitleUpdateRunnable(this));
			// Page 1 is measured first, so baseZoom comes from page 1 and page 1's factor is
			// zoomStep.
			getZoomedPageRect(1, 1f);
			float newZoom = getPageScale(1);
			zoomController.setRange(newZoom, getPageFactor(1));
			zoomController.layout(viewWidth, viewHeight);
			pendingZoom = newZoom;
			zoom = newZoom;
			zoomController.setPositionFromX(newZoom);
		} catch (Throwable e) {
			// Setup errors are swallowed after a one-second pause.
			try {
				Thread.sleep(1000);
			} catch (Throwable e2) {
				// ignore
			}
		} finally {
			redrawing = false;
			post(new HideProgressBarRunnable(this));
			postInvalidate();
			clearTmpFiles();
		}
		// Runs after the finally block, so page 1 is loaded even when setup threw.
		gotoPage(currentPage);
	}

	/**
	 * Rebinds the view to a new document: frees the old bitmap, drops every cached page measure,
	 * and creates a new zoom control, Scroller and two helper threads. The render thread starts on
	 * the next window attach.
	 */
	void open(Context hostContext, String filePathValue, String fileNameValue, XPDFFile documentValue) {
		this.context = hostContext;
		this.filePath = filePathValue;
		this.fileName = fileNameValue;
		this.document = documentValue;
		closing = false;
		renderThread = null;
		if(pageBitmap != null) {
			pageBitmap.recycle();
			pageBitmap = null;
		}
		clearTmpFiles();
		baseZoom = 0f;
		pageCount = 0;
		fitWidthScales = null;
		zoomFactors = null;
		cachedScales = null;
		scaledPageRects = null;
		pageRects = null;
		pageDpi = null;
		zoomController = new ZoomControl(this, this);
		scroller = new Scroller(context,
				new DecelerateInterpolator(2));
		new Thread(new ViewInvalidateTask(this)).start();
		new Thread(new ViewRedrawTask(this)).start();
	}

	void setActivityTitle(Context hostContext) {
		this.context = hostContext;
		// Produces titles such as "3 of 12 - report.pdf", leaving out the name part when fileName
		// is null.
		String title = currentPage + " of " + pageCount + (fileName == null ? "" : " - " + fileName);
		((Activity)this.context).setTitle(title);
	}

	/**
	 * Paints a gray backdrop, placeholders for up to three pages above and below, and the current
	 * page's bitmap (or a white box) with link and search highlights. Each page gets its own
	 * save/restore so translations do not stack, and the offsets stored here serve touch
	 * hit-testing and scrollToLink.
	 */
	public void drawPages(Canvas canvas, Rect canvasBounds, int scrollXValue, int scrollYValue,
			int paddingXValue, int paddingYValue, int viewWidthValue, int viewHeightValue, float zoomValue,
			PageLayout parentLayout, int currentPageValue, boolean highQualToggle) {
		try {
			// Drawing also updates the zoom field from its argument.
			zoom = zoomValue;
			RectF bitmapDstRect = new RectF();
			float pageWidth = parentLayout.getZoomedPageRect(currentPageValue, zoomValue).right;
			// A page narrower than the view is centred; a 400-wide page in a 480-wide view gets 40
			// px on each side.
			int xOffsetBase = pageWidth < viewWidthValue ? (viewWidthValue - (int) pageWidth) / 2 : paddingXValue;
			drawMatrix = new Matrix();
			canvas.save();
			float heightAcc = 0;
			int previousPage = currentPageValue - 3;
			if (previousPage < minPage) {
				previousPage = minPage;
			}
			Paint pagePaint = new Paint();
			canvas.drawRGB(170, 170, 170);
			pagePaint.setAntiAlias(true);
			if (highQualToggle) {
				pagePaint.setDither(true);
				pagePaint.setFilterBitmap(true);
			}
			// placeholders for up to three pages above the current one
			for (int i = previousPage; i < currentPageValue; i++) {
				// Restore and save drop the previous page's translation before placing this one.
				canvas.restore();
				canvas.save();
				RectF bitmapSrcRect = parentLayout.getPageRect(i);
				if (bitmapSrcRect != null) {
					float pageZoom = parentLayout.getPageZoom(i);
					RectF scaledRect = parentLayout.getZoomedPageRect(i, pageZoom);
					if (scaledRect.right < viewWidthValue) {
						xOffsetBase = (viewWidthValue - (int) scaledRect.right) / 2;
					}
					int scrollXRef;
					float xScale;
					// A negative scrollX stretches the page by a further |scrollX| / 900 and
					// halves the shift; scrollX -90 gives zoom + 0.1 and a shift of -45.
					if (scrollXValue < 0) {
						xScale = -scrollXValue / 900f + pageZoom;
						scrollXRef = scrollXValue / 2;
					} else {
						xScale = pageZoom;
						scrollXRef = scrollXValue;
					}
					// Past the right edge the page is stretched by the overshoot / 900, and its
					// right edge sits half the overshoot, times 1 + distance, inside viewWidth -
					// xOffsetBase.
					if (scaledRect.right > viewWidthValue) {
						int width = viewWidthValue - xOffsetBase - xOffsetBase;
						if (scrollXRef + width > scaledRect.right) {
							float distance = ((float) scrollXRef + width - scaledRect.right) / 900f;
							xScale += distance;
							scrollXRef = (int) (((float) scrollXRef + width - scaledRect.right) * (1f + distance) / 2f
									+ (parentLayout.getPageRect(i).right * xScale - viewWidthValue + xOffsetBase + xOffsetBase));
						}
					}
					canvas.translate(-(scrollXRef - xOffsetBase), -(scrollYValue - paddingYValue - heightAcc));
					drawMatrix.setScale(xScale, pageZoom);
					drawMatrix.mapRect(bitmapDstRect, bitmapSrcRect);
					// heightAcc sums the height and padding of each page drawn above, placing the
					// next one below it.
					heightAcc += bitmapDstRect.bottom + paddingYValue;
					pagePaint.setColor(0xFFDDDDDD);
					pagePaint.setStyle(Style.FILL);
					canvas.drawRect(bitmapDstRect, pagePaint);
					pagePaint.setColor(0xFF121212);
					pagePaint.setStyle(Style.STROKE);
					canvas.drawRect(bitmapDstRect, pagePaint);
				}
			}
			canvas.restore();
			canvas.save();
			float xScale;
			int scrollXRef;
			if (scrollXValue < 0) {
				xScale = -scrollXValue / 900f + zoomValue;
				scrollXRef = scrollXValue / 2;
			} else {
				xScale = zoomValue;
				scrollXRef = scrollXValue;
			}
			float yScale;
			int scrollYRef;
			// Vertical stretch at a negative scrollY applies only on the first or last page.
			if ((currentPageValue == minPage || currentPageValue == parentLayout.getPageCount()) && scrollYValue < 0) {
				yScale = -scrollYValue / 900f + zoomValue;
				scrollYRef = scrollYValue / 2;
			} else {
				yScale = zoomValue;
				scrollYRef = scrollYValue;
			}
			RectF scaledRect = parentLayout.getZoomedPageRect(currentPageValue, zoomValue);
			if (scaledRect.right > viewWidthValue) {
				int width = viewWidthValue - xOffsetBase - xOffsetBase;
				if (scrollXRef + width > scaledRect.right) {
					float distance = ((float) scrollXRef + width - scaledRect.right) / 900f;
					xScale += distance;
					scrollXRef = (int) (((float) scrollXRef + width - scaledRect.right) * (distance + 1f) / 2f
							+ (parentLayout.getPageRect(currentPageValue).right * xScale - viewWidthValue + xOffsetBase + xOffsetBase));
				}
			}
			drawMatrix.setScale(xScale, yScale);
			// squeeze the page while it is dragged past its top or bottom edge
			int endOverscroll = parentLayout.getEndOverscroll();
			if (endOverscroll != 0) {
				// A scaled bottom of 1000 with 100 px of overscroll multiplies yScale by 0.9.
				yScale *= (scaledRect.bottom - endOverscroll) / scaledRect.bottom;
				drawMatrix.setScale(xScale, yScale);
			}
			int startOverscroll = parentLayout.getStartOverscroll();
			if (startOverscroll != 0) {
				yScale *= (scaledRect.bottom - startOverscroll) / scaledRect.bottom;
				drawMatrix.setScale(xScale, yScale);
			}
			// Adding endOverscroll keeps the page top in place while its squeezed bottom rises.
			canvas.translate(-(scrollXRef - xOffsetBase), -(scrollYRef - paddingYValue - endOverscroll - heightAcc));
			RectF currentSrcRect = parentLayout.getPageRect(currentPageValue);
			drawMatrix.mapRect(bitmapDstRect, currentSrcRect);

			if (pageBitmap != null) {
				canvas.drawBitmap(pageBitmap, drawMatrix, pagePaint);
			} else {
				pagePaint.setColor(Color.WHITE);
				pagePaint.setStyle(Style.FILL);
				canvas.drawRect(bitmapDstRect, pagePaint);
			}
			// The current page's translation, which onTouchEvent subtracts to hit-test links.
			renderOffsetX = -(scrollXRef - xOffsetBase);
			renderOffsetY = (int) -(scrollYRef - paddingYValue - endOverscroll - heightAcc);
			scrollAdjust = (int) heightAcc;
			
			Paint paint = new Paint();
			// The color has no alpha byte; setAlpha below supplies it before each draw.
			paint.setColor(0xFF8600);

			drawMatrix.setScale(xScale, yScale);
			if (pressedLink != null) {
				// Highlights are grown by 2 px in page pixels and then scaled; the canvas already
				// carries the page's translation, so only the scale is mapped. They are outlined
				// at alpha 170 and filled at alpha 70 when press is set.
				Point tl = new Point(pressedLink.left - 2, pressedLink.top - 2);
				Point br = new Point(pressedLink.right + 2, pressedLink.bottom + 2);
				RectF highlightRect = new RectF(tl.x, tl.y, br.x, br.y);
				drawMatrix.mapRect(highlightRect, new RectF(tl.x, tl.y, br.x, br.y));
				paint.setStrokeWidth(3);
				paint.setStyle(Style.STROKE);
				paint.setAlpha(170);
				canvas.drawRoundRect(highlightRect, 10, 10, paint);
				if (pressedLink.press) {
					paint.setStyle(Style.FILL);
					paint.setAlpha(70);
					canvas.drawRoundRect(highlightRect, 10, 10, paint);
				}
			}
			if (focusedLink != null) {
				Point tl = new Point(focusedLink.left - 2, focusedLink.top - 2);
				Point br = new Point(focusedLink.right + 2, focusedLink.bottom + 2);
				RectF highlightRect = new RectF(tl.x, tl.y, br.x, br.y);
				drawMatrix.mapRect(highlightRect, new RectF(tl.x, tl.y, br.x, br.y));
				paint.setStrokeWidth(3);
				paint.setStyle(Style.STROKE);
				paint.setAlpha(170);
				canvas.drawRoundRect(highlightRect, 10, 10, paint);
				if (focusedLink.press) {
					paint.setStyle(Style.FILL);
					paint.setAlpha(70);
					canvas.drawRoundRect(highlightRect, 10, 10, paint);
				}
			}
			if (foundLink != null) {
				Point tl = new Point(foundLink.left - 2, foundLink.top - 2);
				Point br = new Point(foundLink.right + 2 , foundLink.bottom + 2);
				RectF highlightRect = new RectF(tl.x, tl.y, br.x, br.y);
				drawMatrix.mapRect(highlightRect, new RectF(tl.x, tl.y, br.x, br.y));
				paint.setColor(0x99C1DA);
				paint.setStrokeWidth(3);
				paint.setStyle(Style.STROKE);
				paint.setAlpha(170);
				canvas.drawRoundRect(highlightRect, 10, 10, paint);
				paint.setStyle(Style.FILL);
				paint.setAlpha(70);
				canvas.drawRoundRect(highlightRect, 10, 10, paint);
			}
			pagePaint.setColor(0xFF121212);
			pagePaint.setStyle(Style.STROKE);
			canvas.drawRect(bitmapDstRect, pagePaint);
			float nextTop;
			// While squeezed, the next placeholder starts from the unsqueezed height, so it does
			// not rise with the squeeze.
			if (endOverscroll != 0) {
				nextTop = currentSrcRect.bottom * zoomValue + paddingYValue + heightAcc;
			} else {
				nextTop = bitmapDstRect.bottom + paddingYValue + heightAcc;
			}
			// placeholders for up to three pages below the current one
			for (int i = 1; i < 4; i++) {
				// pages past the end are skipped
				if (currentPageValue + i <= parentLayout.getPageCount()) {
					canvas.restore();
					canvas.save();
					RectF bitmapSrcRect = parentLayout.getPageRect(currentPageValue + i);
					if (bitmapSrcRect != null) {
						float pageZoom = parentLayout.getPageZoom(currentPageValue + i);
						RectF nextScaledRect = parentLayout.getZoomedPageRect(currentPageValue + i, pageZoom);
						if (nextScaledRect.right < viewWidthValue) {
							xOffsetBase = (viewWidthValue - (int) nextScaledRect.right) / 2;
						}
						int nextScrollXRef;
						float nextXScale;
						if (scrollXValue < 0) {
							nextXScale = -scrollXValue / 900f + pageZoom;
							nextScrollXRef = scrollXValue / 2;
						} else {
							nextXScale = pageZoom;
							nextScrollXRef = scrollXValue;
						}
						int nextScrollYRef;
						if ((currentPageValue == minPage || currentPageValue == parentLayout.getPageCount()) && scrollYValue < 0) {
							// On the first or last page, a negative scrollY also stretches the
							// neighbours vertically.
							pageZoom += -scrollYValue / 900f;
							nextScrollYRef = scrollYValue / 2;
						} else {
							nextScrollYRef = scrollYValue;
						}
						if (nextScaledRect.right > viewWidthValue) {
							int width = viewWidthValue - xOffsetBase - xOffsetBase;
							if (nextScrollXRef + width > nextScaledRect.right) {
								float distance = ((float) nextScrollXRef + width - nextScaledRect.right) / 900f;
								nextXScale += distance;
								nextScrollXRef = (int) (((float) nextScrollXRef + width - nextScaledRect.right) * (1f + distance) / 2f
										+ (parentLayout.getPageRect(currentPageValue + i).right * nextXScale - viewWidthValue + xOffsetBase + xOffsetBase));
							}
						}
						// nextTop grows like heightAcc, placing each following page below the
						// previous one.
						canvas.translate(-(nextScrollXRef - xOffsetBase), -(nextScrollYRef - paddingYValue - nextTop));
						drawMatrix.setScale(nextXScale, pageZoom);
						drawMatrix.mapRect(bitmapDstRect, bitmapSrcRect);
						nextTop += bitmapDstRect.bottom + paddingYValue;
						pagePaint.setColor(0xFFDDDDDD);
						pagePaint.setStyle(Style.FILL);
						canvas.drawRect(bitmapDstRect, pagePaint);
						pagePaint.setColor(0xFF121212);
						pagePaint.setStyle(Style.STROKE);
						canvas.drawRect(bitmapDstRect, pagePaint);
					}
				}
			}
		} catch (Throwable e) {
			// ignore
		} finally {
			// Balances the last save; drawing errors above are swallowed.
			canvas.restore();
		}
	}

	/**
	 * Dispatches on the menu item's id; the resourceId argument is not read, and any unknown id
	 * shows a "Coming soon." alert.
	 */
	public void onMenuItem(int resourceId, MenuItem menuItem) {
		if(menuItem.getItemId() == R.id.gotoPageMenu) {
			showGotoDialog();
		} else if(menuItem.getItemId() == R.id.aboutMenu) {
			Intent intent = new Intent(Intent.ACTION_VIEW, null, context, AboutActivity.class);
			context.startActivity(intent);
		} else if(menuItem.getItemId() == R.id.zoomMenu) {
			if (zoomController != null) {
				zoomController.startAnimation(true);
			}
		} else if(menuItem.getItemId() == R.id.bookmarksMenu) {
			loadOutline();
		} else if(menuItem.getItemId() == R.id.findMenu) {
			if (Open.findPanel.getVisibility() == View.GONE) {
				Open.findPanel.setVisibility(View.VISIBLE);
			}
		} else if(menuItem.getItemId() == R.id.saveMenu) {
			saveFile();
		} else if(menuItem.getItemId() == R.id.textMenu) {
			abortRender();
		} else {
			new AlertDialog.Builder(context).setMessage("Coming soon.").create().show();
		}
	}

	public void setTouchListener(PanelVisibility listener) {
		this.touchListener = listener;
	}

	public void search(String searchText, boolean matchCase, boolean wholeWord, boolean backward) {
		// Only starts when no search is flagged as running. Progress begins at the current page
		// with the page count as maximum, and the first value also goes through messageHandler.
		if (!searching) {
			this.foundLink = null;
			searchMax = document.getPageCount();
			BackgroundTask task = new SearchTask(this, searchText, matchCase, wholeWord, backward);
			searchDialog = new ProgressDialog(context);
			searchDialog.setMessage("Searching...");
			searchDialog.setProgress(currentPage);
			searchDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			searchProgress = currentPage;
			searchDialog.setMax(searchMax);
			progressMessage = new Message();
			progressData = new Bundle();
			progressData.putInt("progressIncrement", currentPage);
			progressMessage.setData(progressData);
			messageHandler.sendMessage(progressMessage);

			searchDialog.setCancelable(true);
			searchDialog.setOnCancelListener(new DismissCancelListener(this, task));
			searchDialog.show();
			// The task starts only after its dialog and cancel listener are in place.
			task.execute(new Void[] {});
		}
	}
	
	public void closeSearch() {
		Open.findPanel.setVisibility(View.GONE);
		this.foundLink = null;
		// Also clears the search hit and stops the document's search.
		document.cancelSearch();
	}

	/**
	 * Relies on createDialog(1) having set gotoPageView; it shows the valid page range and
	 * preselects the current page number.
	 */
	public void prepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1:
			TextView gotoPageLabel = (TextView) gotoPageView.findViewById(R.id.gotopage_view);
			gotoPageLabel.setText("Page Number (1 to " + pageCount + ")");
			EditText pageInputView = (EditText) gotoPageView.findViewById(R.id.gotopage_edit);
			pageInputView.setText(String.valueOf(currentPage));
			pageInputView.selectAll();
			break;
		default:
			return;
		}
	}

	public void saveFile() {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			if (document != null) {
				try {
					// The copy goes to /sdcard under a name uniqueFileName picks, so an existing
					// file is never overwritten.
					String saveFileName = uniqueFileName("/sdcard/", fileName);
					fis = new FileInputStream(document.getPath());
					fos = new FileOutputStream("/sdcard/" + saveFileName);
					int bytesRead = 0;
					byte[] buffer = new byte[4096];
					while (true) {
						bytesRead = fis.read(buffer);
						if (bytesRead > 0) {
							fos.write(buffer, 0, bytesRead);
						}
						// Copying stops after the first read that returns fewer bytes than the
						// buffer holds, including -1 at end of stream.
						if (bytesRead < buffer.length) {
							break;
						}
					}
					new AlertDialog.Builder(context).setMessage("File has been saved to /sdcard/" + saveFileName).create().show();
				} catch (Throwable e) {
					new AlertDialog.Builder(context).setMessage("Error saving file.").create().show();
				}
			}
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Throwable e) {
					// ignore
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Throwable e) {
					// ignore
				}
			}
		}
	}

	/**
	 * Asks the document to stop, drops the bitmap reference, and blocks the caller, polling every
	 * 100 ms, until the renderer reports idle.
	 */
	public void abortRender() {
		if (!renderIdle) {
			document.abort();
			this.pageBitmap = null;
			while (!renderIdle) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	@Override
	public void setZoomTarget(int zoomTarget) {
		// The zoom itself changes on the next onDraw through applyZoom; clearing needsRedraw draws
		// in fast quality while zooming.
		this.zoomTarget = zoomTarget;
		// limit redraw requests to one every 30 ms
		if (System.currentTimeMillis() - lastDrawTime > 30L) {
			needsRedraw = false;
			postInvalidate();
			lastDrawTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Returns 0 before the arrays exist; otherwise it measures the page on demand, so the fit
	 * scale is never 0 for a valid page.
	 */
	public synchronized float getPageScale(int pageNumber) {
		float scale = 0f;
		int index = pageNumber - 1;
		if (fitWidthScales == null) {
			scale = 0f;
		} else {
			if (fitWidthScales[index] == 0f) {
				getZoomedPageRect(index + 1, zoom);
			}
			scale = fitWidthScales[index];
		}
		return scale;
	}

	/**
	 * Same lazy pattern as getPageScale, for the zoom factor.
	 */
	public synchronized float getPageFactor(int pageNumber) {
		float factor = 0f;
		int index = pageNumber - 1;
		if (zoomFactors == null) {
			factor = 0f;
		} else {
			if (zoomFactors[index] == 0f) {
				getZoomedPageRect(index + 1, zoom);
			}
			factor = zoomFactors[index];
		}
		return factor;
	}

	public void loadOutline() {
		outlineCancelled = false;
		// Runs BookmarkLoadTask behind an indeterminate, cancellable dialog.
		BackgroundTask task = new BookmarkLoadTask(this, this);
		this.progressDialog = new ProgressDialog(this.context);
		progressDialog.setMessage("Please wait while loading...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new LoadCancelListener(this, task));
		progressDialog.show();
		task.execute(new Void[] {});
	}

	@Override
	public void requestRedraw() {
		// Sets high quality for the next draw.
		needsRedraw = true;
		postInvalidate();
	}

	@Override
	public RectF getPageRect(int index) {
		RectF rectF;
		if (pageRects == null) {
			rectF = null;
		} else {
			if (pageRects[index - 1] == null) {
				getZoomedPageRect(index, 1);
			}
			rectF = pageRects[index - 1];
		}
		return rectF;
	}

	@Override
	public float getPageZoom(int index) {
		// Maps the applied zoom target into this page's own fit-to-factor range, so pages of
		// different sizes get their own zoom at the same slider position.
		return zoomController.mapToRange(appliedZoomTarget, getPageScale(index),
				getPageFactor(index));
	}
	
	public void applyZoom() {
		// Only acts when the zoom control has asked for a new target.
		if (appliedZoomTarget != zoomTarget) {
			pendingZoom = zoomController.mapToRange(zoomTarget,
					getPageScale(currentPage), getPageFactor(currentPage));
			// Keeps the same content under the view by scaling the scroll by the zoom ratio;
			// scrollY 1000 at zoom 0.5 becomes 2000 at zoom 1.0.
			float newScrollX = (this.scrollX / this.zoom) * pendingZoom;
			if (newScrollX < 0)
				newScrollX = 0;
			float newScrollY = (this.scrollY / this.zoom) * pendingZoom;
			if (newScrollY < 0)
				newScrollY = 0;
			this.scrollX = newScrollX;
			this.scrollY = newScrollY;
			appliedZoomTarget = zoomTarget;
			zoom = pendingZoom;
			// The bounds depend on the new zoom, so the layout is recomputed after zoom is set and
			// before the clamping below.
			computeLayout();
			RectF pageRect = getZoomedPageRect(currentPage, pendingZoom);
			// This is the side margin drawPages uses: paddingX, or the centring margin for a page
			// narrower than the view.
			int pageWidth = paddingX;
			if (pageRect.right < viewWidth) {
				pageWidth = (viewWidth - (int) pageRect.right) / 2;
			}
			int usableWidth = viewWidth - pageWidth - pageWidth;
			// A scroll outside the new bounds is pulled just inside, to maxScrollY - 1 or
			// minScrollY + 1, so clampScroll sees no overscroll.
			if (newScrollY > maxScrollY || newScrollY < minScrollY) {
				if (newScrollY > maxScrollY) {
					newScrollY = maxScrollY - 1;
				} else {
					newScrollY = minScrollY + 1;
				}
			}
			// Keeps the right edge in view: a page narrower than the view returns to 0, and a
			// wider one aligns its right edge with the usable width.
			if (pageRect.right < newScrollX + usableWidth) {
				if (pageRect.right < viewWidth) {
					newScrollX = 0;
				} else {
					newScrollX = pageRect.right - usableWidth;
				}
			}
			this.scrollX = newScrollX;
			this.scrollY = newScrollY;
		}
	}

	public int getCurrentPage() {
		return this.currentPage;
	}
	
	public void gotoPage(int pageNumber) {
		// Every page change goes through loadPage, keeping the current bitmap until the new one is
		// ready.
		loadPage(pageNumber, false);
	}
	
	public void close() {
		// Stops both loops and any render, waits for the renderer to go idle, then frees the
		// bitmap and drops the document.
		closing = true;
		redrawing = false;
		if (document != null) {
			document.abort();
		}
		try {
			while (!renderIdle) {
				Thread.sleep(100L);
			}
		} catch (Throwable e) {
			// ignore
		}
		if (this.pageBitmap != null) {
			this.pageBitmap.recycle();
		}
		document = null;
		clearTmpFiles();
	}

	@Override
	public void findPageChanged(int pageNumber) {
		// Forwards the page being searched to messageHandler as progress.
		progressMessage = new Message();
		progressData = new Bundle();
		progressData.putInt("progressIncrement", pageNumber);
		progressMessage.setData(progressData);
		messageHandler.sendMessage(progressMessage);
	}

	@Override
	public void foundText(int page, double left, double top, double right, double bottom) {
		LinkInfo linkInfo = new LinkInfo();
		Point topLeft = new Point((int) left, (int) top);
		Point bottomRight = new Point((int) right, (int) bottom);
		// Measures the page first so pageDpi holds its dpi before the conversion.
		getZoomedPageRect(page, zoom);
		// Converts the hit from document coordinates at the page's dpi into page pixels, giving
		// the rectangle that scrollToLink and the highlight use.
		document.convertCoords(left, top, pageDpi[page - 1], topLeft);
		document.convertCoords(right, bottom, pageDpi[page - 1], bottomRight);
		linkInfo.left = topLeft.x;
		linkInfo.top = topLeft.y;
		linkInfo.right = bottomRight.x;
		linkInfo.bottom = bottomRight.y;
		Point layoutTopLeft = new Point(linkInfo.left - 2, linkInfo.top - 2);
		Point layoutBottomRight = new Point(linkInfo.right + 2, linkInfo.bottom + 2);
		RectF layoutRect = new RectF(layoutTopLeft.x, layoutTopLeft.y, layoutBottomRight.x, layoutBottomRight.y);
		// Screen coordinates come from the last draw's matrix, with the rectangle grown by 2 px
		// like the drawn highlight.
		drawMatrix.mapRect(layoutRect,
				new RectF(layoutTopLeft.x, layoutTopLeft.y, layoutBottomRight.x, layoutBottomRight.y));
		linkInfo.x1 = (int) layoutRect.left;
		linkInfo.y1 = (int) layoutRect.top;
		linkInfo.x2 = (int) layoutRect.right;
		linkInfo.y2 = (int) layoutRect.bottom;
		// A hit on another page loads that page first, then scrolls to the hit.
		if (currentPage != page) {
			gotoPage(page);
		}
		this.foundLink = linkInfo;
		scrollToLink(foundLink);
		this.searching = false;
	}

	/**
	 * Overscroll past the page end; drawPages reads it to squeeze the page.
	 */
	@Override
	public int getEndOverscroll() {
		return endOverscroll;
	}

	/**
	 * Overscroll past the page start.
	 */
	@Override
	public int getStartOverscroll() {
		return startOverscroll;
	}
	
	/**
	 * Largest scrollY before end overscroll. With viewHeight 800 the page bottom can rise to 600
	 * px, three quarters of the way down the view; for example, bottom 1200 and totalHeight 3064
	 * give 3064 + 1200 - 400 - 200 = 3664. A page shorter than half the view, or any smaller
	 * result, gets the floor totalHeight - paddingY + 3.
	 */
	public int getMaxScrollY(int index) {
		RectF pageRect = getZoomedPageRect(index, zoom);
		int half = viewHeight >> 1;
		if (pageRect.bottom < half) {
			return totalHeight - paddingY + 3;
		} else {
			int result = totalHeight + (int) pageRect.bottom
					- half - (half >> 1);
			if (result < totalHeight - paddingY + 3) {
				result = totalHeight - paddingY + 3;
			}
			return result;
		}
	}

	public int getNextPageTurnY(int index) {
		// Dragging a third of the view height past maxScrollY turns to the next page.
		return getMaxScrollY(index) + (viewHeight / 3);
	}

	public int getMinScrollY(int index) {
		// On the first page the bound is hugely negative, so there is no start overscroll or
		// backward turn.
		if (index == minPage) {
			return -1000000000;
		}
		RectF pageRect = getZoomedPageRect(index, zoom);
		int half = viewHeight >> 1;
		// A page shorter than three quarters of the view can drop until its bottom sits paddingY
		// above the view's bottom; a taller page's top can drop to a quarter of the view below the
		// top, 200 px for viewHeight 800.
		if (pageRect.bottom < half + (half >> 1)) {
			return (totalHeight - viewHeight) + (int) pageRect.bottom
					+ paddingY;
		}
		return totalHeight - (half >> 1);
	}

	public int getPreviousPageTurnY(int index) {
		// Dragging a third of the view height below minScrollY turns back a page.
		return getMinScrollY(index) - (viewHeight / 3);
	}

	@Override
	public int getPageCount() {
		// 0 until run() has allocated the page arrays.
		return pageRects == null ? 0 : pageRects.length;
	}

}
