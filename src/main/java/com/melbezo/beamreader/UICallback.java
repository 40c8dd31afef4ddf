package com.melbezo.beamreader;

/**
 * Implemented by the object passed as the last argument of XPDFFile.find.
 */
public interface UICallback
{   /**Called by native find() method when a match is found.  User interface is expected
    to change to reflect that match i.e. the pagenumber to the page with the match, and highlight the found string.
    **/
    public void foundText(int pageNumber, double left, double top, double right, double bottom);
    /**this notification is used to communicate search progress.
    **/
    public void findPageChanged(int pageNumber);
}
