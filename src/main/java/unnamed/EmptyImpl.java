/*
 * Implements Verifier with no members of its own.
 */
package unnamed;

public final class EmptyImpl implements Verifier {}
