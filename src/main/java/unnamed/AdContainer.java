package unnamed;

/**
 * An ad that can be expanded or resized; close brings it back to its default state.
 */
public interface AdContainer {
	/**
	 * Both the ad view and its internal browser implement this.
	 */
	void close();
}
