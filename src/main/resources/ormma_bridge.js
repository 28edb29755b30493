/*
 * Binds the ad's scripts to the SDK: MadBridge is the object that OrmmaView adds to the page.
 * ormma.js and mraid.js call through ormmaview; the SDK fires events through fireEvent.
 */
(function (window) {
	var bridge = window.MadBridge;
	var listeners = {};
	var ormmaview = window.ormmaview = {
		state: 'loading',
		close: function () { bridge.close(); },
		expand: function () { bridge.expand(); },
		resize: function (width, height) { bridge.resize(width, height); },
		open: function (url, back, forward, refresh) { bridge.open(url, !!back, !!forward, !!refresh); },
		playAudio: function (url) { bridge.playAudio(url); },
		playVideo: function (url) { bridge.playVideo(url); },
		useCustomClose: function (flag) { bridge.useCustomClose(!!flag); },
		addEventListener: function (event, listener) {
			(listeners[event] = listeners[event] || []).push(listener);
		},
		removeEventListener: function (event, listener) {
			var list = listeners[event] || [];
			for (var i = list.length - 1; i >= 0; i--) {
				if (!listener || list[i] === listener) {
					list.splice(i, 1);
				}
			}
		},
		fireEvent: function (event) {
			var args = Array.prototype.slice.call(arguments, 1);
			if (event === 'stateChange') {
				ormmaview.state = args[0];
			}
			var list = (listeners[event] || []).slice();
			for (var i = 0; i < list.length; i++) {
				list[i].apply(null, args);
			}
		}
	};
})(window);
