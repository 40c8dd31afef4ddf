/*
 * File filter that accepts names beginning with "tmp" or "page", such as page.html; any other name
 * is rejected.
 */
package com.melbezo.beamreader;

import java.io.File;
import java.io.FileFilter;

class TempFileFilter implements FileFilter {
    TempFileFilter(final PDFView aView) {
        view = aView;
    }

    final PDFView view;

    @Override
    public boolean accept(final File pathname) {
        return pathname.getName().startsWith("tmp") || pathname.getName().startsWith("page");
    }
}
