package unnamed;

public abstract interface CompletionListener
{
  public abstract void run();
}
