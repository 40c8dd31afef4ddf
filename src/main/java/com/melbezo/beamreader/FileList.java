/*
 * File browser that starts at /sdcard. navigateTo reloads the one adapter with a directory's
 * entries; tapping a directory goes into it, and tapping anything else opens it in Open. Back
 * climbs to the parent until it reaches /sdcard, where it ends the process. The options menu item
 * aboutMenu opens the about screen.
 */
package com.melbezo.beamreader;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.io.File;

public class FileList extends ListActivity
{   
	private FileListAdapter fileAdapter;
	/**
	 * Start and top of navigation; back only exits when the path equals this exact string.
	 */
	private String currentPath = "/sdcard";

	private void navigateTo(String path)
	{
		// Kept in step with the adapter so back knows which parent to load.
		this.currentPath = path; 

    	fileAdapter.loadDirectory(path);
    	setListAdapter(fileAdapter);
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    	fileAdapter = new FileListAdapter(this);
    	
    	fileAdapter.loadDirectory(currentPath);
    	setListAdapter(fileAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.about_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) 
   {
	  if (keyCode == KeyEvent.KEYCODE_BACK)
      {
    	  // An exact string match, so paths must stay in the root's form for back to stop here.
    	  if (!currentPath.equals("/sdcard"))
    	  {
    		  File file = new File(currentPath);
    		  // Reloads the parent directory and consumes the key, so the activity stays open.
    		  navigateTo(file.getParent());
    		  return(true);
    	  }
    	  else
    	  {
    		  // At the root, back ends the whole process rather than just finishing the activity.
    		  System.exit(0);
    	  }
      }

      return super.onKeyDown(keyCode, event);
   }

    protected void onListItemClick(ListView l, View v, int position, long id) {
    FileEntry entry;
  
    	entry = fileAdapter.getEntry(position);

    	// kind 1 marks a directory
    	if (entry.kind == 1)
    	{
    		navigateTo(entry.path);
    	}
    	else
    	{
      	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(entry.path)), this, Open.class);
            // Open.onDestroy reads this flag; false makes closing the viewer return here instead
            // of ending the process.
            intent.putExtra("exit", false);

    	   startActivity(intent);
    	}
  }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item.getItemId() == R.id.aboutMenu)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, null, this, AboutActivity.class);
            startActivity(intent);
        }

        return super.onMenuItemSelected(featureId, item);
    }
}
