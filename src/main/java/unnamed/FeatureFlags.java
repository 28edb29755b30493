/*
 * Final class holding one private static flag that starts true and has no accessors.
 */
package unnamed;

public final class FeatureFlags
{
  private static boolean enabled = true;
}
