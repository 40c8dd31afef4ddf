/*
 * Back-key handler for the search panel. On key down it closes the search on the panel's PDF view,
 * hides the panel and consumes the key. Any other key returns false.
 */
package com.melbezo.beamreader;

import android.view.KeyEvent;
import android.view.View;

class PanelBackKeyListener implements View.OnKeyListener {
    PanelBackKeyListener(final TransparentPanel aPanel) {
        panel = aPanel;
    }

    final TransparentPanel panel;

    public boolean onKey(final View aView, final int aKeyCode, final KeyEvent event) {
        boolean result = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN && aKeyCode == KeyEvent.KEYCODE_BACK) {
            panel.pdfView.closeSearch();

            panel.setVisibility(View.GONE);

            result = true;
        }

        return result;
    }
}
