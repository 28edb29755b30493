/*
 * Shows a full-screen ad screen with no title bar. onCreate builds a RelativeLayout root holding a
 * centred ScrollView that wraps an OrmmaView, created for the space id passed in the launching
 * intent's extras. A close button is added either directly through addCloseButton or after a delay
 * set by scheduleClose, whose timer task hands the work back to a Handler before touching views.
 * An ad listener can be attached and detached while the view exists, and onDestroy cancels the
 * pending timer and empties the layout.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.mad.ad.AdStaticView;
import com.mad.view.OrmmaView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BannerActivity extends Activity {
    /**
     * Set in onCreate, so setAdListener and clearAdListener must not run before it.
     */
    public OrmmaView ormmaView;
    /**
     * Held weakly, so this activity alone does not keep the listener reachable; the same reference
     * object is handed to the OrmmaView.
     */
    private WeakReference<AdStaticView.AdListener> adListener;
    private ImageView closeButton;
    /**
     * Both sizes are in density-independent pixels and are converted to pixels in addCloseButton.
     */
    private static final float ICON_SIZE_DP = 32;
    private static final float ICON_MARGIN_DP = 10;
    private RelativeLayout rootLayout;
    /**
     * Stays null until scheduleClose runs; onDestroy checks for that.
     */
    private Timer closeTimer;

    private static String SPACE_ID_KEY = "space_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout code.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The launching intent must carry extras, since getString is called on this Bundle without
        // a null check.
        Bundle extras = getIntent().getExtras();

        rootLayout = new RelativeLayout(this);
        rootLayout.setTag(true);
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        rootLayout.setLayoutParams(rootLayoutParams);

        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        ScrollView scrollView = new ScrollView(this);
        // Centres the scroll view both ways inside the full-size root.
        adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollView.setLayoutParams(adParams);

        ormmaView = new OrmmaView(this, extras.getString(SPACE_ID_KEY), null);
        // The ad view is given the very same LayoutParams object as its scroll view.
        ormmaView.setLayoutParams(scrollView.getLayoutParams());

        scrollView.addView(ormmaView);
        
        rootLayout.addView(scrollView);
        setContentView(rootLayout);
    }

    private View buildView(Bundle extras) {
        rootLayout = new RelativeLayout(this);
        rootLayout.setTag(true);
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        rootLayout.setLayoutParams(rootLayoutParams);

        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        ScrollView scrollView = new ScrollView(this);
        adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollView.setLayoutParams(adParams);

        ormmaView = new OrmmaView(this, extras.getString(SPACE_ID_KEY), null);
        ormmaView.setLayoutParams(scrollView.getLayoutParams());

        scrollView.addView(ormmaView);
        
        rootLayout.addView(scrollView);
        return rootLayout;
    }

    /**
     * The button is built only on the first call and reused afterwards; later calls just lay it
     * out again.
     */
    protected final void addCloseButton() {
        if (closeButton == null) {
            closeButton = new ImageButton(this);
            Drawable drawableClose = new BitmapDrawable(DeviceUtils.loadDensityBitmap(this,
                    "close.png", true));

            closeButton.setBackgroundDrawable(drawableClose);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Closing is done by finishing the whole activity.
                    finish();
                }
            });
        }

        float density = getResources().getDisplayMetrics().density;
        // The +0.5 rounds to the nearest pixel: at density 2.0 the size is 32*2+0.5 = 64.5, giving
        // 64 px, and the margin is 10*2+0.5 = 20.5, giving 20 px; at density 1.5 they are 48 and
        // 15.
        int sizePx = (int) (ICON_SIZE_DP * density + 0.5f);
        int marginPx = (int) (ICON_MARGIN_DP * density + 0.5f);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sizePx, sizePx);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(marginPx, marginPx, marginPx, marginPx);
        // Removing first keeps a repeated call from adding a view that already has a parent, which
        // addView rejects; removeView does nothing if it is not attached.
        rootLayout.removeView(closeButton);
        rootLayout.addView(closeButton, layoutParams);
    }

    /**
     * The timeout is a delay in milliseconds and is unboxed, so it must not be null; each call
     * creates a new Timer and stores it in closeTimer.
     */
    public final void scheduleClose(Long timeout) {
        closeTimer = new Timer();
        // The Handler binds to the looper of the thread calling scheduleClose, which is where the
        // close button will later be added.
        Handler closeHandler = new Handler();
        closeTimer.schedule(new CloseTask(closeHandler), timeout);
    }

    private void removeCloseButton() {
       rootLayout.removeView(closeButton);
    }

    /**
     * Runs on the Timer's own background thread, so it only posts to the handler instead of
     * touching views.
     */
    final class CloseTask extends TimerTask {
        private Handler handler;

        public CloseTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public final void run() {
            handler.post(new CloseRunnable());
        }
    }

    /**
     * Runs on the handler's thread, where it adds the close button.
     */
    final class CloseRunnable implements Runnable {
        @Override
        public final void run() {
            addCloseButton();
        }
    }
    
    /**
     * Needs ormmaView to exist, so it must be called after onCreate.
     */
    public void setAdListener(AdStaticView.AdListener adListener) {
        this.adListener = new WeakReference<AdStaticView.AdListener>(adListener);
        ormmaView.setAdListener(this.adListener);
    }

    public void clearAdListener() {
        // Acts only while a listener is still referenced; clearing the shared reference also
        // empties the one the OrmmaView holds.
        if (adListener != null && adListener.get() != null) {
            adListener.clear();
            ormmaView.removeAdListener();
        }
    }

    @Override
    protected void onDestroy() {
        if (closeTimer != null) {
            // Cancelling discards a scheduled close task, so no button is added after the activity
            // is destroyed.
            closeTimer.cancel();
        }
        rootLayout.removeAllViews();
        super.onDestroy();
    }
}
