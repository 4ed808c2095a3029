package unnamed;

public final class ThrowableUtil {
    public static void addSuppressed(Throwable t1, Throwable t2) {
        try {
            // Any reflection failure is swallowed, and t1 is then left without t2.
            Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(t1, t2);
        } catch (Exception e) {
            // Ignored when addSuppressed cannot be invoked.
        }
    }
}
