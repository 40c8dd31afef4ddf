package com.melbezo.beamreader;

/**
 * Holds one page's index, size, zoom and rotation for the given view.
 */
public class PageMetrics {

	protected int pageIndex;
	protected float pageWidth;
	protected float pageHeight;
	protected float zoom;
	protected int rotation;
	
	final PDFView view;
	
	public PageMetrics(PDFView view){
	    
	    this.view = view;
	}
	
}
