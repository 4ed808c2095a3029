// Stand-in for Dagger-style provider types that the unreachable library fragments in package unnamed use; compile-only, not reached by the app.
// Kept outside package unnamed (ResultFactory.java imports it) so that it does not hide kotlin.Result from the Kotlin files there.
package unnamed.inject;

public final class Result {
    public Result(Object settings, Object parser, Object token, Object extra) {
    }
}
