/*
 * A message-only Throwable, not an Exception, so catch (Exception) does not catch it.
 */
package unnamed;

public final class StoreException extends Throwable {

	public StoreException(String message) {
		super(message);
	}

	@Override
	public void printStackTrace()
	{
		super.printStackTrace();
	}
}
