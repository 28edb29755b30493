package unnamed;

import java.util.TimerTask;

final class BannerRefresher$1$1 extends TimerTask {
	private BannerRefresher$1 handler;

	BannerRefresher$1$1(BannerRefresher$1 handler) {
		this.handler = handler;
	}

	/**
	 * Posts 1003 so the refresh runs on the handler's thread, not the timer thread.
	 */
	@Override
	public final void run() {
		handler.refresher.messageHandler.sendEmptyMessage(1003);
	}
}
