/*
 * MRAID for the ad's page: each call goes to the SDK through ormmaview (ormma_bridge.js).
 * Events: ready, stateChange (default, expanded, resized), error.
 */
(function (window) {
	var view = window.ormmaview;
	window.mraid = {
		close: function () { view.close(); },
		expand: function () { view.expand(); },
		resize: function (width, height) { view.resize(width, height); },
		open: function (url, back, forward, refresh) { view.open(url, back, forward, refresh); },
		playAudio: function (url) { view.playAudio(url); },
		playVideo: function (url) { view.playVideo(url); },
		useCustomClose: function (flag) { view.useCustomClose(flag); },
		getState: function () { return view.state; },
		addEventListener: function (event, listener) { view.addEventListener(event, listener); },
		removeEventListener: function (event, listener) { view.removeEventListener(event, listener); }
	};
})(window);
