package unnamed;

public abstract interface DismissListener
{
  public abstract void onDismiss();
}
