/*
 * Signals a 204 reply; it extends Throwable directly, so catch (Exception) blocks do not catch it.
 */
package unnamed;

public final class NoContentException extends Throwable{

	public NoContentException(){
		super();
	}
}
