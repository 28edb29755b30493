/*
 * Shows a single banner, taken from a serialized MessageBatch extra, in the ormmaView inherited
 * from BannerActivity. The web view client set in onCreate schedules an automatic close after the
 * page loads, unless the ad handles closing itself, and finishes on a load error. Back presses are
 * swallowed.
 */
package com.mad.ad;

import android.os.Bundle;
import android.webkit.WebView;

import java.util.List;

import unnamed.BannerActivity;
import unnamed.BannerElement;
import unnamed.MessageBatch;
import unnamed.OrmmaWebViewClient;

public final class InterstitialActivity extends BannerActivity {

	private static final String LOG_TAG = "InterstitialActivity";
	/**
	 * Extra key for the serialized MessageBatch.
	 */
	private static String BANNER_EXTRA_KEY = "banner_to_load";
	
	private Long delayMillis = 5000L;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ormmaView.setWebViewClient(new OrmmaWebViewClient() {
			@Override
			public final void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// When usesCustomClose() reports false, the interstitial is closed automatically after
				// delayMillis (5000 ms).
				if (!ormmaView.usesCustomClose()) {
					scheduleClose(delayMillis);
				}
			}
			
			@Override
			public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load error closes the interstitial.
				finish();
			}
		});
	}
	
	@Override
	protected final void onStart() {
		super.onStart();
		
		Bundle extras = getIntent().getExtras();
		// Without extras nothing is shown.
		if (extras == null) {
			return;
		}
		
		MessageBatch batch = (MessageBatch) extras.getSerializable(BANNER_EXTRA_KEY);
		List<BannerElement> list = batch.getItems(); 
		if (list.isEmpty()) {
			return;
		}
		
		// A batch must hold exactly one element; larger batches are ignored.
		if (list.size() != 1) {
			return;
		}
		
		ormmaView.showBanner( list.get(0) );
	}
	
	@Override
	public final void onBackPressed() {
		/* Ignored */
	}

	@Override
	public final void setAdListener(AdStaticView.AdListener listener) {
		super.setAdListener(listener);
	}

	@Override
	public final void clearAdListener() {
		super.clearAdListener();
	}

}
