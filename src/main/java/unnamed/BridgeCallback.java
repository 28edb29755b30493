/*
 * Callback contract of five no-argument notifications: load, unload, error, close and resize.
 */
package unnamed;

interface BridgeCallback
{
  void onLoad();

  void onUnload();

  void onError();

  void onClose();

  void onResize();
}
