/*
 * Extensions that send a URL to ResourceLoader's fullscreen video player.
 */
package unnamed;

interface VideoExtensions {
  String EXT_3GP = ".3gp";
  String EXT_MP4 = ".mp4";
}
