/*
 * Click handler for the secondary overlay controller, doing the same steps as the primary one: on
 * the ORMMA view's handler it clears overlayShown, closes the container and, when present, removes
 * the static overlay view from the activity's decor view.
 */
package com.mad.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import unnamed.AdContainer;

final class SecondaryOverlayCloseListener implements View.OnClickListener{
	final OrmmaView.SecondaryOverlayController controller;
	final AdContainer container;
	
	SecondaryOverlayCloseListener(OrmmaView.SecondaryOverlayController controller, AdContainer container){
		this.controller = controller;
		this.container = container;
	}
	
	@Override
    public final void onClick(View v) {
		controller.ormmaView.handler.post(new Runnable() {
		    public void run() {
				controller.ormmaView.overlayShown = false;
				container.close();
				// overlayView is a static field, so this removes whichever overlay was last stored
				// there, not one owned by this controller.
				if (OrmmaView.overlayView != null) {
					ViewGroup parent = (ViewGroup) ((Activity) controller.ormmaView.getContext()).getWindow().getDecorView();
					parent.removeView(OrmmaView.overlayView);
				}
		    }
		});
	}
}
