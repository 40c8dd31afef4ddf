package com.melbezo.beamreader;

import java.io.File;
import java.io.FileFilter;

/**
 * Lets folders and .pdf files (any case) into the file list.
 */
class EntryFilter implements FileFilter {
    EntryFilter(final FileListAdapter aAdapter) {
        adapter = aAdapter;
    }

    final FileListAdapter adapter;

    @Override
    public boolean accept(final File pathname) {
        return pathname.isDirectory() || pathname.getName().toLowerCase().endsWith(".pdf");
    }
}
