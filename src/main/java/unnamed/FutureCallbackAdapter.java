/*
 * Forwards a callback's outcome to the owner's registry: success completes the stored future, and
 * failure fails it with the given throwable. The registry is looked up again on each call.
 */
package unnamed;

public final class FutureCallbackAdapter implements ResultCallback {
    public final PendingFuture future;
    public final Owner owner;

    @Override
    public final void onSuccess(Object result) {
        FutureRegistry.of(this.owner.registry).complete(this.future);
    }

    @Override
    public final void onFailure(Throwable throwable) {
        FutureRegistry.of(this.owner.registry).fail(this.future, throwable);
    }

    public FutureCallbackAdapter(Owner owner, PendingFuture future) {
        this.owner = owner;
        this.future = future;
    }
}
