/*
 * Connects an AdWhirl rotation layout to an AdStaticView banner and times each rotation.
 * showMadBanner pushes the view into the layout and starts banner loading once per view. It then
 * launches a background task that sleeps one cycle, waits while paused or while the view animates,
 * then clears the layout and asks it to rotate. The UI thread and that task share the paused flag,
 * the static lock and the identity check of currentAdView against shownAdView. refresh wakes any
 * waiting task before swapping in a new view, and view events are relayed to an optional outside
 * listener.
 */
package com.mad.ad;

import android.content.Context;
import android.os.AsyncTask;

import com.adwhirl.AdWhirlLayout;

public class AdWhirlMadAdapter implements AdWhirlLayout.AdWhirlInterface {

    private Dimension dimension;
    private String partnerId;
    private String spaceId;
    private Context context;
    /**
     * Outside listener; it may stay null, so every relayed event checks it first.
     */
    private AdStaticView.AdListener listener = null;
    AdStaticView currentAdView;
    Boolean paused = false;
    private AdRequest adRequest = null;
    AdWhirlLayout adWhirlLayout;
    private String tag;
    /**
     * View on which showBanners was last called; compared by identity with currentAdView to tell
     * whether refresh replaced the view after the banner started.
     */
    AdStaticView shownAdView;


    public AdWhirlMadAdapter(AdWhirlLayout adwhirlView, Context activityContext, Dimension adDimension, String partnerId, String spaceId) {
        dimension = adDimension;
        this.partnerId = partnerId;
        this.spaceId = spaceId;
        context = activityContext;
        adWhirlLayout = adwhirlView;

        // Built eagerly so the delegating getters and setters have a view from construction on.
        createAdView();
    }

    public void refresh() {
        paused = false;
        //notify waiting cycle thread
        synchronized (lock) {
            lock.notifyAll();
        }

        if (currentAdView != null) {
            // Also ends a wait in waitForAdAnimation on the old view's animation lock.
            synchronized (currentAdView.getAnimationLockName()) {
                currentAdView.getAnimationLockName().notifyAll();
            }
        }

        adWhirlLayout.removeView(currentAdView);
        // Now currentAdView differs from shownAdView, so a pending task that finishes before the
        // next showMadBanner takes finishCycle's else branch instead of rotating.
        createAdView();
    }

    private void createAdView() {
        // Carries the old view's duration over: 15000 is copied to the new view, while 0 or no old
        // view, as in the constructor, keeps the new view's default.
        long duration = 0;
        if (currentAdView != null) {
            duration = currentAdView.getDuration();
        }
        currentAdView = new AdStaticView(context, dimension, partnerId, spaceId);
        if (duration != 0) {
            currentAdView.setDuration(duration);
        }
        // Resize and expand pause the cycle so the layout does not rotate away from an open
        // banner; the matching close events resume it.
        currentAdView.setListener(new AdStaticView.AdListener() {

            @Override
            public final void onReady() {
                if (listener != null) {
                    listener.onReady();
                }
            }

            @Override
            public final void onResize() {
                setPaused(true);
                if (listener != null) {
                    listener.onResize();
                }
            }

            @Override
            public final void onExpand() {
                setPaused(true);
                if (listener != null) {
                    listener.onExpand();
                }
            }

            @Override
            public final void onResizeClose() {
                setPaused(false);
                if (listener != null) {
                    listener.onResizeClose();
                }
            }

            @Override
            public final void onExpandClose() {
                setPaused(false);
                if (listener != null) {
                    listener.onExpandClose();
                }
            }

            @Override
            public final void onClick() {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });

    }

    /**
     * Mad API
     */

    /**
     * Gets ad duration, or time between ads. Also see {@link
     * com.mad.ad.AdStaticView#getDuration()}
     *
     * @return ad duration in milliseconds
     */
    public final Long getDuration() {
        return currentAdView.getDuration();
    }

    /**
     * Sets ad duration, or time between ads. See {@link
     * com.mad.ad.AdStaticView#setDuration(long)}
     *
     * @param duration Long. Ad cycle duration in milliseconds
     */
    public final void setDuration(Long duration) {
        currentAdView.setDuration(duration);
    }

    public final void setListener(AdStaticView.AdListener listener) {
        this.listener = listener;
    }

    private void clearListener() {
        listener = null;
    }

    private String getSpaceId() {
        return currentAdView.getSpaceId();
    }

    /**
     * Changes only the current view; refresh rebuilds the next view from the constructor's
     * spaceId, and likewise its partnerId.
     */
    public void setSpaceId(String spaceId) {
        currentAdView.setSpaceId(spaceId);
    }

    public void setPartnerId(String partnerId) {
        currentAdView.setPartnerId(partnerId);
    }

    private String getPartnerId() {
        return currentAdView.getPartnerId();
    }

    private boolean isAnimating() {
        return currentAdView.isCurrentlyAnimated();
    }

    private AdStaticView getAdView() {
        return currentAdView;
    }

    public void adWhirlGeneric() {
    }

    /**
     * Static interned string, so all adapter instances share one monitor and a notifyAll from any
     * of them wakes every waiter.
     */
    private static final String lock = "lock";

    /**
     * Stops or resumes ad animation cycle
     *
     * @param stop Boolean. true - pause cycle, false - resume cycle
     */
    public void setPaused(boolean stop) {

        // An unchanged state sends no notify; a pause takes effect only when the cycle task next
        // reads paused.
        if (paused.equals(stop)) {
            return;
        }

        paused = stop;

        if (!paused) {
            // resuming state
            // notifying pause lock
            synchronized (lock) {
                lock.notifyAll();
            }
        }

    }

    /**
     * Returns current cycle state
     *
     * @return true if cycle is paused
     */
    public boolean isPaused() {
        return paused;
    }

    private void waitForLock() {
        // A single if, not a loop: any notifyAll on lock, from setPaused(false), refresh or
        // another instance, ends the wait, and interruption ends it silently.
        synchronized (lock) {
            try {
                // checked under the lock, so a resume between the caller's check and here is not missed
                if (paused) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
            }
        }
    }

    private void waitForAdAnimation() {
        synchronized (currentAdView.getAnimationLockName()) {
            try {
                // Bounded by the view's duration in milliseconds and ended early by refresh or
                // finishCycle; by Object.wait rules a duration of 0 would wait until notified.
                currentAdView.getAnimationLockName().wait(currentAdView.duration);
            } catch (InterruptedException e) {
            }
        }
    }

    public void showMadBanner() {

        adWhirlLayout.pushSubView(currentAdView);
        // Built on the first call and reused by later ones.
        if (adRequest == null) {
            adRequest = new AdRequest.Builder().getRequest();
        }

        // showBanners runs only the first time a given view is shown; repeat calls just start
        // another cycle.
        if (shownAdView != currentAdView) {
            currentAdView.showBanners(adRequest);
            shownAdView = currentAdView;
        }

        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            private Void runCycle() {
                try {
                    long cycle;
                    // cycleTime is in seconds: zero or negative falls back to 30000 ms, and 45
                    // gives 45 * 1000 = 45000 ms.
                    if (adWhirlLayout.extra.cycleTime <= 0) {
                        cycle = 30000;
                    } else {
                        cycle = adWhirlLayout.extra.cycleTime * 1000;
                    }
                    Thread.sleep(cycle);
                } catch (InterruptedException e) {
                }
                // Waits only if refresh has not replaced the view during the sleep.
                if (shownAdView == currentAdView) {
                    if (paused) {
                        waitForLock();
                    }

                    if (currentAdView.isCurrentlyAnimated()) {
                        waitForAdAnimation();
                    }
                }
                return null;
            }

            // Runs on the UI thread via onPostExecute: a still-current view is cleared and the
            // layout rotates, otherwise waiters on the shown view's animation lock are woken.
            private void finishCycle() {
                if (shownAdView == currentAdView) {
                    adWhirlLayout.removeAllViews();
                    adWhirlLayout.rotateThreadedNow();
                } else {
                    synchronized (shownAdView.getAnimationLockName()) {
                        shownAdView.getAnimationLockName().notifyAll();
                    }
                }
            }

            @Override
            protected final Void doInBackground(Void... params) {
                return runCycle();
            }

            @Override
            protected final void onPostExecute(Void result) {
                finishCycle();
            }
        };
        asyncTask.execute();
    }
}
