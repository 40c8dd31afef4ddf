/*
 * Hides both the determinate progress bar and the indeterminate spinner of the view's activity;
 * holds the PDFView directly, not a render task.
 */
package com.melbezo.beamreader;

import android.app.Activity;

class HideProgressBarRunnable implements Runnable {
    
    final PDFView view;
    
    HideProgressBarRunnable(PDFView view){
        
        this.view = view;
    }
    
    @Override
    public void run(){
        
        ((Activity)view.context).setProgressBarVisibility(false);
        ((Activity)view.context).setProgressBarIndeterminateVisibility(false);
    }
}
