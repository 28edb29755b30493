/*
 * Dot-prefixed media extensions that make ResourceLoader treat a URL containing them as playable
 * media.
 */
package unnamed;

interface MediaExtensions {
  String EXT_3GP = ".3gp";
  String EXT_MP4 = ".mp4";
  String EXT_MP3 = ".mp3";
  String EXT_OGG = ".ogg";
}
