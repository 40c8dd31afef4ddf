package com.melbezo.beamreader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lists the visible tree nodes of the sections; each row is the node view itself.
 */
class SectionAdapter extends BaseAdapter {
    SectionAdapter(final SectionListView aList) {
        list = aList;
    }

    final SectionListView list;

    public int getCount() {
        return list.countItems();
    }

    public Object getItem(final int position) {
        return list.getItemAt(position);
    }

    public long getItemId(final int position) {
        return position;
    }

    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return list.getItemAt(position);
    }
}
