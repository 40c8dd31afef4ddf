/*
 * Document viewer. A static initializer loads the native library. The first launch in a process
 * makes the /sdcard/.br folders and copies bundled assets there. An OpenDocumentTask then opens
 * the document, either at once or after the user accepts the license shown in a WebView. Menus and
 * dialogs are passed to the static ReaderPanel viewHandler once it exists. On finish, it closes
 * the document, interrupts the panel's threads and ends the process unless the launching intent
 * set exit to false.
 */
package com.melbezo.beamreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Open extends Activity
{
  public static TransparentPanel findPanel;
  public static ReaderPanel viewHandler;
    Context context;
  XPDFFile document;
  Intent launchIntent;
  /**
   * Set true when a finishing viewer releases its document.
   */
  static boolean closing;
  int openResult = -1;

  private AssetManager assets;
  
  /**
   * Static, so setup runs once per process; it stays false if the demo check returns early, and
   * the next launch tries again.
   */
  static boolean setupDone = false;
  
  /**
   * Tries the second library name only if the first fails to load; a failure there is not caught.
   */
  static
  {
	  try
	  {
	      System.loadLibrary("xpdf");
	  }
	  catch (Throwable e)
	  {
		  System.loadLibrary("xpdf-2.0");
	  }
  }
  
  /**
   * Returns the last path segment of a .pdf path, so /sdcard/docs/a.PDF gives a.PDF; any other
   * path gives unknown.pdf.
   */
  String getFileName(Uri uri)
  {
	  String path = uri.getPath();
	  
	  if (!path.toLowerCase().endsWith(".pdf"))
	  {
		  return "unknown.pdf";
	  }

	  int pos = path.indexOf('/');
	  
	  if (pos != -1)
	  {
		  try
		  {
			  path = path.substring(path.lastIndexOf('/') + 1);

		  }
		  catch (Throwable e)
		  {
			  path = "unknown.pdf";
		  }
	  }
	  
	  return path;
  }
  
  /**
   * Copies an asset to /sdcard/.br/<name>, overwriting any earlier copy; an IOException is
   * swallowed, leaving no copy or a partial one.
   */
  private void copyAsset(String name)
  {
	  String path = "/sdcard/.br/" + name;
	  
	  InputStream in;
	try
	{
		in = assets.open(name);
    	BufferedInputStream bin = new BufferedInputStream(in);
    	
    	File file = new File(path);
    	
    	if (!file.exists())
    	{
    		file.createNewFile();
    	}
    	
    	OutputStream out = new FileOutputStream(path);
    	byte[] buf = new byte[2048];
    	int len;
    	
    	while ((len = bin.read(buf)) > 0)
    	{
    		out.write(buf, 0, len);
    	}
    	
    	bin.close();
    	out.close();
	}
	catch (IOException e)
	{
	}
  }
  
  /**
   * Paths under /sdcard/ are returned as they are. Other URIs are read through the content
   * resolver into a new abr*.pdf temp file in /sdcard/.br, which is marked for deletion when the
   * VM exits. Any failure returns null.
   */
  final String resolveLocalPath(Uri uri)
  {
	  File dir;
	  ContentResolver res;
	  InputStream in = null;
	  OutputStream out = null;
	  File localFile = null;
	  // Marks the user's own file so the finally block never schedules it for deletion.
	  boolean exists = false;
	  
	  res = getContentResolver();
	  
	  try
	  {
		  if (!uri.getPath().startsWith("/sdcard/"))
		  {
			  dir = new File("/sdcard/.br");
			  
			  if (!dir.exists())
			  {
				  dir.mkdir();
			  }
			  
			  localFile = File.createTempFile("abr", ".pdf", new File("/sdcard/.br/"));
			  out = new FileOutputStream(localFile);
		
			  in = res.openInputStream(uri);
			  
			  byte[] buf = new byte[8192];
			  int len;
			  
			  while ((len = in.read(buf)) >= 1)
			  {
				  out.write(buf, 0, len);
			  }
		  }
		  else
		  {
			  exists = true;
			  localFile =  new File(uri.getPath());
		  }
		  
		  return localFile.getAbsolutePath();
	  }
	  catch (Throwable e)
	  {
		  return null;
	  }
	  finally
	  {
		  if (in != null)
		  {
			  try
			  {
				  in.close();
			  }
			  catch (Throwable e)
			  {
			  }
		  }
		  
		  if (out != null)
		  {
			  try
			  {
				  out.close();
			  }
			  catch (Throwable e)
			  {
			  }
		  }
		  
		  if (localFile != null && !exists)
		  {
			  localFile.deleteOnExit();
		  }
	  }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    context = this;
    
    // Window features must be requested before any setContentView call.
    requestWindowFeature(Window.FEATURE_PROGRESS);
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);


    assets = context.getAssets();

    launchIntent = getIntent();
    if (!setupDone)
    {
        // Initialized before isAgreed is checked further down.
        AgreementStore.init(this);

       // If the demo check fails, nothing else in onCreate runs.
       if (!PDFView.checkDemoExpiry(this))
           return;

       // The folders are made before copyAsset writes into /sdcard/.br.
       new File("/sdcard/.br").mkdir();
    	new File("/sdcard/.br/tmp").mkdir();
    	new File("/sdcard/tmp").mkdir();
    	copyAsset("d050000l.pfb");
    	copyAsset("s050000l.pfb");
    	copyAsset("config.txt");
    	setupDone = true;
    }
    
    BackgroundTask task;
    
	// Get the document
	task = new OpenDocumentTask(this);
	
	if (!AgreementStore.isAgreed())
	{
		setContentView(R.layout.about_license_view);
		
		WebView wv = (WebView)findViewById(R.id.license_wv);
		wv.loadUrl("file:///android_asset/license.html");

		findViewById(R.id.AboutPanel).setVisibility(View.GONE);
        findViewById(R.id.LicensePanel).setVisibility(View.VISIBLE);
        findViewById(R.id.AgreeDeclinePanel).setVisibility(View.VISIBLE);
		
		findViewById(R.id.AgreeButton).setOnClickListener( new OpenButtonListener(this, task));
		findViewById(R.id.DeclineButton).setOnClickListener (new ExitClickListener(this));
		
	}
	else
	{
    	if (document == null)
        	setContentView(R.layout.open_view);

	   task.execute(new Void[0]);
	}
  }
  
  /**
   * The panel gets the first try; the base class is used when it has no panel or returns no
   * dialog.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  { 
	  Dialog dialog = null;
	  
	  if (viewHandler != null)
	  {
		  dialog = viewHandler.createDialog(id);
	  }
	  
	  if (dialog == null)
	  {
		  dialog = super.onCreateDialog(id);
	  }
	  
	  return dialog;
  }
  
  /**
   * Returning false before viewHandler exists means no options menu is shown.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
	  boolean ok = false;
	  
	  if (viewHandler != null)
	  {
		  viewHandler.inflateMenu(menu);
		  ok = true;
	  }
	  
	  return ok;
  }
  
  @Override
  protected void onDestroy()
  {
	if (this.isFinishing())
	{
		// Release the native document and the panel's threads, then exit the process unless the
		// caller asked not to.
		if (viewHandler != null)
		{
			closing = true;
			viewHandler.pdfView.close();
			// The panel is not shown again, so its watcher threads end.
			viewHandler.pollThread.interrupt();
			viewHandler.textPanel.inactivityWatcher.interrupt();
		}
	
		// Defaults to true, so any launch without the extra ends the process; FileList passes
		// false.
		if (getIntent().getBooleanExtra("exit", true))
		{
			System.exit(0);
		}
		else
		{
			System.gc();
		}
	}
	  
   super.onDestroy();
  }
  
  /**
   * Any item counts as handled once the panel exists.
   */
  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item)
  {
	  boolean status = false;
	  
	  if (viewHandler != null)
	  {
		  viewHandler.handleMenuItem(featureId, item);
		  status = true;
	  }
	  else
	  {
		  status = super.onMenuItemSelected(featureId, item);
	  }
	  
	  return status;
  }
  
  /**
   * The menu exists only once viewHandler is set, because onCreateOptionsMenu returns false before
   * then. The item is labelled with the view the user would switch to.
   */
  @Override
  public boolean onMenuOpened(int featureId, Menu menu) {
  	MenuItem viewMenuItem = menu.findItem(R.id.textMenu);
  	
  	if (viewHandler.isTextPanelVisible())
  	{
  		viewMenuItem.setTitle("PDF View");
  	}
  	else
  	{
  		viewMenuItem.setTitle("Text View");
  	}
  	return super.onMenuOpened(featureId, menu);
  }
  
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
	  if (viewHandler != null)
	  {
		  viewHandler.prepareDialog(id, dialog);
	  }
	  else
	  {
		  super.onPrepareDialog(id, dialog);
	  }
  }
}
