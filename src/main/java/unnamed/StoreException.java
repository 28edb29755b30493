package unnamed;

/**
 * Extends Throwable directly, so it is a checked type outside both Exception and Error.
 */
public final class StoreException extends Throwable {

	private String message;

	/**
	 * The message argument is not stored or passed up, so getMessage returns null.
	 */
	public StoreException(String message) {}

	@Override
	public void printStackTrace()
	{
		super.printStackTrace();
	}
}
