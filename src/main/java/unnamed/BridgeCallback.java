package unnamed;

abstract interface BridgeCallback
{
  public abstract void onLoad();

  public abstract void onUnload();

  public abstract void onError();

  public abstract void onClose();

  public abstract void onResize();
}
