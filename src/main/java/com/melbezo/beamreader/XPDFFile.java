/*
 * Java side of a native PDF document. Native methods open, render and search the document and read
 * its links and outlines. The Java methods cache the page count and the outline array, so repeat
 * calls skip the native code.
 */
package com.melbezo.beamreader;

import android.graphics.Bitmap;
import android.graphics.Point;

public class XPDFFile
{
  /**
   * -1 means not yet read; getPageCount fills it once and then never asks the native code again.
   */
  private int	cachedPageCount = -1;

  public native int open(String path, String ownerPassword, String userPassword);
  public native int getDocNumberOfPage(String path);
  public native int getDocPage(int pageNumber, int dpi);
  public native int getDocHTMLPage(int pageNumber, int anchor);
  public native int getPageProgress();
  public native void abort();
  public native void getPageSize(int pageIndex, Point size, int dpi);
  public native void convertCoords(double x, double y, double dpi, Point out);
  public native void setBitmapData(Bitmap bitmap, int width, int height);
  public native LinkInfo[] getLinksInfo(int page);
  public native OutlineInfo[] getOutlinesInfo();
  public native void abortOutlines();
  public native boolean find(int page, String text, boolean matchCase, boolean wholeWord, boolean backward, UICallback callback);
  public native void cancelSearch();

  public String	path;
  public XPDFFile(String path) {
	  this.path = path;
	  cachedPageCount = -1;
  }

  public int getPageAt(int pageNumber, int dpi) {
	  return(getDocPage(pageNumber, dpi));
  }
  
  public String getPath() {
	  return(path);
  }

  /**
   * Stays null until the first getOutlines; a null native result is fetched again on the next
   * call.
   */
  OutlineInfo[] cachedOutlines = null;
  
  
  /**
   * Passing update as true forces a fresh native read even when a cached array exists.
   */
  public OutlineInfo[] getOutlines(boolean update) {
	  if (cachedOutlines == null || update)
	  {
		  cachedOutlines = getOutlinesInfo();
	  }
	  
	  return(cachedOutlines);
  }

  public int getPageCount() {
	  if (cachedPageCount == -1) {
		  cachedPageCount = getDocNumberOfPage(path);
	  }
	  
	  return(cachedPageCount);
  }
}
