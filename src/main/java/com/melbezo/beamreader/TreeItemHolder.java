/*
 * Holds the icon, title and subtitle views of one tree list item.
 */
package com.melbezo.beamreader;

import android.widget.ImageView;
import android.widget.TextView;

class TreeItemHolder
{
    ImageView iconView;
    TextView titleView, subtitleView;
}
