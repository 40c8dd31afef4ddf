/*
 * Loads a document on a pool thread for a PDFView: it downloads the Unicode font zip, then renders
 * the current page unless the load was cancelled meanwhile. The raw Object overrides forward to
 * typed Void versions, and both the cancel and result paths dismiss the view's progress dialog.
 */
package com.melbezo.beamreader;

class LoadDocumentTask extends BackgroundTask {

    final PDFView view;
    
    LoadDocumentTask(PDFView view){
        
        this.view = view;
    }
    
    @Override
    public Object runInBackground(Object... params){
        
        return runInBackground((Void[]) params);
    }
    
    public Void runInBackground(Void... p){
        
        view.downloadUnicodeFontZip();
        
        // The cancel listeners may set this during the download; checking it here avoids rendering
        // a page nobody waits for.
        if(!view.cancelled){
            
            
            // render page
            view.gotoPage(view.currentPage);
        }
        
        return null;
    }
    
    @Override
    public void onCancelled(){
       
        super.onCancelled();
        
        // Setting the flag here too stops the render if cancellation arrives through the task
        // rather than a dialog.
        view.cancelled = true;
        view.progressDialog.dismiss();
    }
    
    @Override
    public void onResult(Object result){
        
        onResult((Void) result);
    }
    
    public void onResult(Void r){
        
        view.progressDialog.dismiss();
        super.onResult(r);
    }
}
