package com.mad.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.adwhirl.AdWhirlLayout;
import com.mad.ad.AdInterstitialView;
import com.mad.ad.AdRequest;
import com.mad.ad.AdStaticView;
import com.mad.ad.AdWhirlMadAdapter;
import com.mad.ad.Dimension;

/**
 * What an app writes to show the SDK's ads: a 320x50 banner with some targeting, an interstitial
 * shown as soon as it is ready, and an AdWhirl layout that holds the SDK's adapter.
 */
public class ExampleActivity extends Activity implements AdInterstitialView.AdInterstitialListener {

	AdStaticView banner;
	private AdInterstitialView interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 50 dp in pixels, so each slot is as tall as a 320x50 banner: at density 2.0 this is 100
		// px.
		int bannerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		banner = new AdStaticView(this, new Dimension(320, 50), "example", "17");
		layout.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));

		AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this);
		// AdWhirl's configuration gives the cycle time; its stand-in takes it from here.
		adWhirlLayout.extra.cycleTime = 3;
		layout.addView(adWhirlLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));
		setContentView(layout);

		// The banner gets targeting; the interstitial below uses an empty request.
		banner.showBanners(new AdRequest.Builder().setGender(AdRequest.Gender.FEMALE).setAge(30)
				.addKeyword("cars").setCity("Riga").getRequest());

		interstitial = new AdInterstitialView(this, "example", "18");
		interstitial.setListener(this);
		interstitial.loadBanner(new AdRequest.Builder().getRequest());

		new AdWhirlMadAdapter(adWhirlLayout, this, new Dimension(320, 50), "example", "19").showMadBanner();
	}

	@Override
	public void onReady() {
		// The interstitial is shown as soon as its page is ready, with nothing else deciding when.
		interstitial.showBanner();
	}

	@Override
	protected void onDestroy() {
		// Both listeners are dropped before the activity is destroyed, so the ad views keep no
		// hold on it as listener.
		banner.clearListener();
		interstitial.clearListener();
		super.onDestroy();
	}
}
