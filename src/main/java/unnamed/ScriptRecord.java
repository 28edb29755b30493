/*
 * Banner element subtype that adds only a fixed serialization version.
 */
package unnamed;

public final class ScriptRecord extends BaseBannerElement {

	private static final long serialVersionUID = 1L;
}
