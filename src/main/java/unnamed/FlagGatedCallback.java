package unnamed;

public final class FlagGatedCallback implements ResultTransformer {
    public final DeferredAction action;

    @Override
    public final Object apply(Object input) {
        // The action runs only while the flag is on; input is returned unchanged either way.
        if (FlagValues.enabled.get()) {
            this.action.execute();
        }
        return input;
    }

    public FlagGatedCallback(DeferredAction action) {
        this.action = action;
    }
}
