package com.melbezo.beamreader;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

// View for the tree structure, containing each section.

public class TreeNodeView extends LinearLayout {
    /**
     * contentView is inflated in its field initializer, which runs before this body, so it is
     * ready to add.
     */
    public TreeNodeView(Context context) {
        super(context);
        addView(contentView);
        // These lookups search the layout added just above and would find nothing before addView.
        icon = (ImageView)findViewById(R.id.TreeItemImageView);
        label = (TextView)findViewById(R.id.TreeItemTextView);
        label.setTextSize(16);
        icon.setOnClickListener(new PanelClickListener(this));
        updateIcon();
    }
    private boolean expanded = false;
    public ImageView icon;
    public TextView label;
    public LinearLayout contentView = (LinearLayout)inflate(getContext(), R.layout.grid_item_view, null);
    public Object tag = null;
    private Vector children = new Vector();

    /**
     * Only picks the arrow icon; nodes without children show no icon, expanded or not.
     */
    public void updateIcon() {
        // Figure out the correct arrow icon:
        if (expanded) {
            if (children.size() > 0) {
                icon.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.expander_ic_maximized));
            } else {
                icon.setImageDrawable(null);
            }
        } else if (children.size() > 0) {
            icon.setImageDrawable(
                    getResources().getDrawable(
                            R.drawable.expander_ic_minimized));
        } else {
            icon.setImageDrawable(null);
        }
    }

    // Adds a child to the view: It is indented 16 pixels further than its parent.
    public void addChild(TreeNodeView child)
    {
        // Indent builds on this node's own padding: root 0, child 16, grandchild 32. Add a node to
        // its parent before giving it children, or they keep the smaller indent.
        child.setPadding(getPaddingLeft() + 16, 0, 0, 0);
        children.add(child);
        updateIcon();
    }

    // Sets the label of this node
    public void setLabel(String lbl)
    {
        label.setText(lbl);
    }

    // Toggles the expanded state of this node
    public void toggleExpanded()
    {
        expanded = !expanded;
        updateIcon();
        // Assumes the direct parent is a SectionListView, otherwise the cast throws. Notifying the
        // adapter rebuilds the visible rows.
        BaseAdapter adapter = (BaseAdapter)(
                (SectionListView)getParent()).getAdapter();
        adapter.notifyDataSetChanged();
    }

    public boolean isExpanded() { return expanded; }

    // Gets a vector of all node views in this item, given the current expanded state.
    // If a node is collapsed, it will be one single node. Otherwise, it will contain
    // all children (and possibly grand children if they are expanded).
    public Vector getVisibleNodes()
    {
        // Depth-first, each node before its children, matching the order on screen.
        Vector result = new Vector();
        result.add(this);

        if (expanded) {
            for (int k = 0; k < children.size(); k++) {
                result.addAll(((TreeNodeView)children.get(k)).getVisibleNodes());
            }
        }

        return result;
    }
}
