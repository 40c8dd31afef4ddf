/*
 * Click handler that hides a ChangePageView's page-number text layout and its chooser without
 * changing the page.
 */
package com.melbezo.beamreader;

import android.view.View;

class HidePanelClickListener implements View.OnClickListener {
    HidePanelClickListener(final ChangePageView view) {
        this.view = view;
    }

    final ChangePageView view;

    @Override
    public void onClick(View v) {
        view.pageTextLayout.setVisibility(View.GONE);
        view.hideChooser();
    }
}
