/*
 * Builds a RequestMessage starting from its default instance, setting a flag, a payload and a
 * listener through chained calls.
 */
package unnamed;

public final class RequestBuilder extends ProtoMessageBuilder implements ProtoMessageOrBuilder {
    public RequestBuilder() {
        super(RequestMessage.getDefaultInstance());
    }

    public final RequestBuilder setFlag(int value) {
        // After a build, copyOnWriteInternal runs before the write and isBuilt is reset, so only
        // the first setter after a build does the copy.
        if (this.isBuilt) {
            copyOnWriteInternal();
            this.isBuilt = false;
        }
        RequestMessage.setFlag((RequestMessage) this.instance, value);
        return this;
    }

    public final RequestBuilder setPayload(ByteString value) {
        if (this.isBuilt) {
            copyOnWriteInternal();
            this.isBuilt = false;
        }
        RequestMessage.setPayload((RequestMessage) this.instance, value);
        return this;
    }

    public final RequestBuilder setListener(RequestListener value) {
        if (this.isBuilt) {
            copyOnWriteInternal();
            this.isBuilt = false;
        }
        RequestMessage.setListener((RequestMessage) this.instance, value);
        return this;
    }

    public RequestBuilder(BuilderToken unused) {
        super(RequestMessage.getDefaultInstance());
    }
}
