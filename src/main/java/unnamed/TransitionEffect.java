/*
 * Transition effects, each paired with a lowercase string. fromString matches ignoring case, so
 * "FADE" gives FADE, and returns null for null or unrecognised text.
 */
package unnamed;

public enum TransitionEffect{

	DEFAULT("default"),
	DISSOLVE("dissolve"),
	FADE("fade"),
	ROLL("roll"),
	SLIDE("slide"),
	ZOOM("zoom"),
	NONE("none");
	
	private String value;

	public final String getValue() { return this.value; }

	private TransitionEffect(String value) {
		this.value = value;
	}

	public static TransitionEffect fromString(String action) {
		if (action != null) {
			for (TransitionEffect eff : values()) {
				if (action.equalsIgnoreCase(eff.value)) {
					return eff;
				}
			}
		}

		return null;
	}


}
