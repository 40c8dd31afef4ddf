package com.melbezo.beamreader;

/**
 * Holds a position in the given view: page, scroll, zoom and selected link.
 */
public class PageMetrics {

	protected int page;
	protected float scrollX;
	protected float scrollY;
	protected float zoom;
	protected int linkIndex;
	
	final PDFView view;
	
	public PageMetrics(PDFView view){
	    
	    this.view = view;
	}
	
}
