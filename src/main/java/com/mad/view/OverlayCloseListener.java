/*
 * Closes an overlay ad on click: a task posted to the ORMMA view's handler clears the view's
 * overlayShown flag and closes the ad container. It then detaches the static overlay view from the
 * activity window's decor view when that view exists.
 */
package com.mad.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import unnamed.AdContainer;

final class OverlayCloseListener implements View.OnClickListener{
	final OrmmaView.OverlayController controller;
	final AdContainer container;
	
	OverlayCloseListener(OrmmaView.OverlayController controller, AdContainer container){
		this.controller = controller;
		this.container = container;
	}
	
	@Override
    public final void onClick(View v) {
		controller.ormmaView.handler.post(new Runnable() {
		    public void run() {
				controller.ormmaView.overlayShown = false;
				container.close();
				if (OrmmaView.overlayView != null) {
					// The cast requires the ORMMA view's context to be an Activity; the window's
					// decor view is the parent the overlay is removed from.
					ViewGroup parent = (ViewGroup) ((Activity) controller.ormmaView.getContext()).getWindow().getDecorView();
					parent.removeView(OrmmaView.overlayView);
				}
		    }
		});
	}
}
