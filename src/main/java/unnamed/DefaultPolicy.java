/*
 * A Policy implementation with no members of its own, exposed through a shared INSTANCE.
 */
package unnamed;

public final class DefaultPolicy implements Policy {
  public static final DefaultPolicy INSTANCE = new DefaultPolicy();

  public DefaultPolicy() {}
}
