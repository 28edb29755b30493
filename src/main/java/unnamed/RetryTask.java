/*
 * Timer task for the 60-second retry; it posts message 1003 through the handler's refresher.
 */
package unnamed;

import java.util.TimerTask;

final class RetryTask extends TimerTask {
	private BannerMessageHandler handler;

	RetryTask(BannerMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		handler.refresher.messageHandler.sendEmptyMessage(1003);
	}
}
