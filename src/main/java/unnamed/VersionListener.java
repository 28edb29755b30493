package unnamed;

/**
 * Listener type taken by VersionStore's private constructor; it declares no callbacks.
 */
interface VersionListener {
}
