package com.mad.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import unnamed.AdContainer;

final class OverlayCloseListener implements View.OnClickListener{
	final OrmmaView.OverlayController outer;
	final AdContainer container;
	
	OverlayCloseListener(OrmmaView.OverlayController outer, AdContainer container){
		this.outer = outer;
		this.container = container;
	}
	
	@Override
    public final void onClick(View v) {
		// Posted to the view's handler so flag, container and window changes run on that handler's
		// thread.
		outer.ormmaView.handler.post(new Runnable() {
		    public void run() {
				outer.ormmaView.overlayShown = false;
				container.close();
				if (OrmmaView.overlayView != null) {
					// The overlay sits on the window's decor view, so the context must be an
					// Activity or this cast fails.
					ViewGroup parent = (ViewGroup) ((Activity) outer.ormmaView.getContext()).getWindow().getDecorView();
					parent.removeView(OrmmaView.overlayView);
				}
		    }
		});
	}
}
