/*
 * Turns a click into a posted task on the ORMMA view's handler: it calls the page's ormma.close()
 * script, then removes the given layout from that view.
 */
package com.mad.view;

import android.view.View;
import android.widget.LinearLayout;

final class CloseClickListener implements View.OnClickListener {
	final OrmmaView ormmaView;
	final LinearLayout layout;
	
	CloseClickListener(OrmmaView ormmaView, LinearLayout layout){
		this.ormmaView = ormmaView;
		this.layout = layout;
	}
	
	@Override
    public final void onClick(View v) {
		// The script call and the removal run later on the handler's thread, not inside this click
		// callback, and always in that order.
		ormmaView.handler.post(new Runnable() {
		    public void run() {
		    	ormmaView.executeJs("ormma.close();");
				ormmaView.removeView(layout);
		    }
		});
	}
}
