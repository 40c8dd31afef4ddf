package com.melbezo.beamreader;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

/**
 * Loads a page in two phases. The first clears links, aborts the running render, waits for it to
 * stop and updates scroll and layout under syncLock. The second makes a new bitmap and renders the
 * page into it on this thread.
 */
class PageRenderTask implements Runnable {
	
	final int page;
	final PDFView view; 
	final boolean forceRelayout;
	
	PageRenderTask(PDFView view, int page, boolean force) {
	    
		this.view = view;
		this.page = page;
		this.forceRelayout = force;
	}

	@Override
    public void run() {
		
		// Stay 0 if the first phase throws, which leaves a 1x1 bitmap later.
		int width = 0;
		int height = 0;
		
        int pageWidth;
        int pageHeight;

        // grab current (old) bitmap
        Bitmap old = view.pageBitmap;
        
        try{     	
        	
            // clear links first
            view.pressedLink = null;
            view.focusedLink = null;            
            view.selectedLinkIndex = -1;
            // An empty array, not null, so readers can loop over links at any time.
            view.links = new LinkInfo[0];
        	
            // signal to abort the current page render
            view.document.abort();   
            
            // clear reference to old page content
            // this bitmap may be recycled after a page load
            view.pageBitmap = null;
                             
            // wait for render to exit
            while(view.renderIdle == false){
                
                // Polls every 100 ms until the renderer reports idle, with no timeout; an
                // interrupt here ends up in the catch below.
                Thread.sleep(100);
            }
            
            // update title to show load
            // indicate progress via progress bar
        	view.post(new SetTitleRunnable(this));
        	view.hasLoaded = true;
        	view.redrawing = true;
            
            // update view state
            synchronized(view.syncLock){		
         	
                // keep the scroll position when moving to an adjacent page
                if(forceRelayout == false && Math.abs(this.page - view.currentPage) == 1) {
                    
              
                    // page moving forwards
                    if(this.page > view.currentPage){                        
                        
                        // Layout keeps up to three pages before the current one. Going 5 to 6, the
                        // window moves from pages 2-5 to 3-6, so page 2's height plus padding is
                        // taken off. At page 3 or below, page 1 stays in the window.
                        if(view.currentPage > 3){
                            
                            view.scrollY -= (view.getZoomedPageRect(view.currentPage - 3, view.zoom).bottom + view.paddingY);
                        }
            
                    } else {

                        // Going 6 to 5, the window moves from pages 3-6 to 2-5, so page 2
                        // (this.page - 3) is added back.
                        if(this.page > 3){
                            
                            view.scrollY += (view.getZoomedPageRect(this.page - 3, view.zoom).bottom + view.paddingY);
                        }
                    }
                    
                } else {
                    
                    // scroll to top of page then down desired position
                    int start = this.page - 3;
                    // Clamped to page 1: page 2 sums only page 1, and page 1 sums nothing.
                    if(start < 1){
                        
                        start = 1;
                    }
                    
                    view.scrollY = 0;
                    
                    for(int i = start; i < this.page; i++){
                        
                        // The rect's bottom is used as the page height. For page 6, scrollY is the
                        // sum of pages 3, 4 and 5, each plus paddingY.
                        view.scrollY += (view.getZoomedPageRect(i, view.zoom).bottom + view.paddingY);
                    }
                    
                }
                
                // set current page
                view.currentPage = this.page;
                
                // update view dimensions
                RectF pageRect = view.getZoomedPageRect(this.page,1);
                // Taken at zoom 1, so the bitmap size does not follow the current zoom.
                width = (int)pageRect.right;
                height = (int)pageRect.bottom;

                // recycle bitmap if necessary
                if(old != null){
                
                    old.recycle();                    
                    // Nulled so the later recycle step skips it; if the first phase fails before
                    // here, old is recycled after the finally block instead.
                    old = null;
                }
                
	        	float scale = view.getPageScale(this.page);

	        	view.zoomController.setRange(scale,view.getPageFactor(this.page));	        	
	        	view.zoomController.layout(view.viewWidth, view.viewHeight);
	        	view.zoomController.setPositionFromX(view.zoom);
        	        	
	        	// recompute the view layout
            	view.computeLayout();
            }

        } catch(Throwable t){
        	
        } finally {

            // unblock main thread	            
        	view.pageLoading = false;
        	// Runs even when the first phase fails, so loading is always cleared and the progress
        	// bar hidden.
        	view.redrawing = false;
        	
        	// stop the progress indicator
        	view.post(new HideProgressAnimationRunnable(this));
        	
        	// refresh the display
        	view.postInvalidate();
        }
            

        // mark the renderer busy
        view.redrawing = true;
        // Not idle from here, so a following PageRenderTask waits in its poll loop until this
        // render finishes.
        view.renderIdle = false;

        try {
            // show the busy indicator
            view.post(new ShowProgressRunnable(this));
        
            // At least 1, because createBitmap throws IllegalArgumentException on a zero width or
            // height.
            pageWidth = (width > 0 ? width : 1);
            pageHeight = (height > 0 ? height : 1);
        
            // recycle the old bitmap
            if(old != null){
        	
                old.recycle();          
            }

            // create new bitmap, clear to white and send to native layer
            Bitmap bitmap = Bitmap.createBitmap(pageWidth,pageHeight,Bitmap.Config.RGB_565); // use 16-bit colors to help alleviate and 'out of memory' errors
        
            // RGB_565 has no alpha; the white fill shows wherever the render has not drawn yet.
            bitmap.eraseColor(Color.WHITE);                
        
            if(view.document != null){ // avoid updating page dims if the render has been aborted             	
             
                 // update file with bitmap dimensions
                 view.document.setBitmapData(bitmap,pageWidth,pageHeight);
            }

            // Published only after the native side has been given the same bitmap.
            view.pageBitmap = bitmap;

            // start progress update thread
            new Thread(new ProgressPollRunnable(this)).start();
        
            // scroll to the found link, if any
            if(view.foundLink != null){
            
                view.scrollToLink(view.foundLink);
            }

            int renderStatus = 0;
            int pageNumber = view.currentPage;
        
            // render page to bitmap
            if(view.document != null){ // avoid rendering if the render has been aborted
            
                renderStatus = view.document.getPageAt(pageNumber, view.pageDpi[pageNumber - 1]); // page numbers are 1-based while the dpi array is 0-based
                // A non-zero status is passed to showFontWarning on the UI thread.
                if(renderStatus != 0){

                    // report the render status on the UI thread
                    view.post(new GotoPageRunnable(this,renderStatus));
                }
            }
                    
            // get page links
            if(view.document != null){ // avoid getting links if the render has been aborted      
            
                view.links = view.document.getLinksInfo(view.currentPage);
            }
        
            if(view.links == null){ // avoid null exception       
            
                view.links = new LinkInfo[0];
            } 
          
            // hide progress indicator
            view.post(new HideProgressIndicatorRunnable(this));
        } finally {

            // mark the renderer idle, even after a throw, so later loads don't wait forever
            view.renderIdle = true;
        }
    }
}
