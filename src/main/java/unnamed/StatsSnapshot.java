/*
 * Declares read access to a rate, timestamp, duration, label and active flag.
 */
package unnamed;

public interface StatsSnapshot {
    double getRate();

    long getTimestamp();

    long getDurationMs();

    String getLabel();

    boolean isActive();
}
