/*
 * Plain holder for one outline entry returned by XPDFFile.getOutlinesInfo.
 */
package com.melbezo.beamreader;

public class OutlineInfo {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int page;
    public int level;
    public String description;
    public String url;
}
