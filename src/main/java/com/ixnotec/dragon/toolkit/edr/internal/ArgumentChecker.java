package com.ixnotec.dragon.toolkit.edr.internal;

/**
 * Argument checks of the dictation engine; the checks themselves go through Preconditions.
 */
final class ArgumentChecker {
}
