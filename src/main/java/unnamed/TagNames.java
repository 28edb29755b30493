/*
 * Tag string constants, equal to the four values BannerElement.fromTag accepts.
 */
package unnamed;

interface TagNames {
	String SCRIPT = "script";
	String URL = "url";
	String HTML = "html";
	String DIV = "div";
}
