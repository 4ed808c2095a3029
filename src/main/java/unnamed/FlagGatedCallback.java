package unnamed;

public final class FlagGatedCallback implements ResultTransformer {
    public final DeferredAction actionThunk;

    @Override
    public final Object apply(Object context2) {
        DeferredAction deferredAction = this.actionThunk;
        // The action runs only while the flag is on; context2 is returned unchanged either way.
        if (((Boolean) FlagValues.enabled.get()).booleanValue()) {
            deferredAction.execute();
        }
        return context2;
    }

    public FlagGatedCallback(DeferredAction supplier) {
        this.actionThunk = supplier;
    }
}
