/*
 * Feeds a list with the folders and files of one directory, as accepted by EntryFilter.
 * loadDirectory rebuilds the entry list with an SD card root link first, then sorts it. getView
 * turns each entry into a row with a name, a date or date-and-size line, and a folder or document
 * icon. Rows are recycled through a TreeItemHolder kept as the view's tag.
 */
package com.melbezo.beamreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

// adapter listing the entries of a directory
class FileListAdapter extends BaseAdapter
{
	// holds the file entries
	private ArrayList entries;
	private LayoutInflater inflater;
	private Bitmap folderIcon;
	private Bitmap pdfIcon;

	public FileListAdapter(Context context)
	{
		inflater = LayoutInflater.from(context);
		folderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder48x48);
		pdfIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.pdf48x48);
		entries = new ArrayList(1024);
	}

	public FileEntry getEntry(int position)
	{
		return entries == null ? null : (FileEntry)entries.get(position);
	}
	
	public void loadDirectory(String path)
	{
		try 
		{
			// Clearing first means that a failure partway through leaves only the entries added
			// before it.
			entries.clear();
			FileEntry e = new FileEntry();
			e.path = "/sdcard";
			e.name = " <SD Card Root>";
			e.kind = 1;
			e.displayName = "0";
			entries.add(e);
			
			// If listFiles returns null, as for a missing or unreadable path, reading files.length
			// throws. The catch swallows it, and the list holds only the SD card root entry,
			// unsorted.
			File[] files = new File(path).listFiles(new EntryFilter(this));
			for(int i=0; i<files.length; i++)
			{
				File file = files[i];
				FileEntry entry = new FileEntry();
				entry.name = " " +file.getName();
				// kind 1 marks a folder and 2 a file; getView picks the icon from it.
				entry.kind = file.isDirectory() ? 1 : 2;
				entry.path = file.getAbsolutePath();
				// The kind digit is followed by the space-prefixed name, e.g. "1 Books" for a
				// folder or "2 a.pdf" for a file.
				entry.displayName = entry.kind + entry.name;
				if(file.isDirectory())
					entry.info = new Date(file.lastModified()).toLocaleString() + "  ";
				else
					entry.info = new Date(file.lastModified()).toLocaleString() + ", " + file.length()/1024 + "KB  ";
				entries.add(entry);
			}
			
			// Collections.sort needs FileEntry to be Comparable; otherwise it throws, and the
			// catch below swallows that too.
			Collections.sort(entries);
		}
		catch(Throwable ignore)
		{
		}
	}

	// ListAdapter overrides

	public int getCount()
	{
		return (entries == null) ? 0 : entries.size();
	}

	public Object getItem(int position)
	{
		// Returns the position itself; getEntry is what yields the FileEntry.
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	// builds the file rows
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TreeItemHolder holder;
		
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.file_list_item, null);
			holder = new TreeItemHolder();
			holder.titleView = (TextView)convertView.findViewById(R.id.text);
			// Text sizes are changed only when a row is first inflated, so recycled rows are not
			// enlarged or shrunk again.
			holder.titleView.setTextSize(holder.titleView.getTextSize() + 3.0f);
			holder.subtitleView = (TextView)convertView.findViewById(R.id.subText);
			holder.subtitleView.setTextSize(holder.subtitleView.getTextSize() - 2.0f);
			holder.iconView = (ImageView)convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		}
		else
		{
			holder = (TreeItemHolder)convertView.getTag();
		}
		
		// current entry
		FileEntry entry = (FileEntry)entries.get(position);

		// set title
		holder.titleView.setText(entry.name);
		if(entry.info != null) holder.subtitleView.setText(entry.info);
		holder.iconView.setImageBitmap(entry.kind == 1 ? folderIcon : pdfIcon);

		return convertView;
	}
}
