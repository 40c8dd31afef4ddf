/*
 * Plain holder for one page link returned by XPDFFile.getLinksInfo, with press and down flags.
 */
package com.melbezo.beamreader;

public class LinkInfo {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int x1;
    public int y1;
    public int x2;
    public int y2;
    public int page;
    public String url;

    public boolean press = false;
    public boolean down = false;
}
