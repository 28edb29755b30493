/*
 * Dot-prefixed image extensions that ResourceLoader looks for anywhere in a resolved URL.
 */
package unnamed;

interface ImageExtensions {
  String GIF_EXT = ".gif";
  String JPEG_EXT = ".jpeg";
  String JPG_EXT = ".jpg";
  String BMP_EXT = ".bmp";
  String PNG_EXT = ".png";
}
