package unnamed;

public final class ThrowableUtil {
    public static void addSuppressed(Throwable target, Throwable suppressed) {
        try {
            // Any reflection failure is swallowed, and target is then left without suppressed.
            Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(target, suppressed);
        } catch (Exception e) {
            // Ignored when addSuppressed cannot be invoked.
        }
    }
}
