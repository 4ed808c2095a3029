// Stand-in for protobuf-lite (GeneratedMessageLite-style) types that the unreachable library fragments in package unnamed use; compile-only, not reached by the app.
package unnamed;

abstract class ProtoMessage {
    abstract Object dynamicMethod(int method, Object arg0, Object arg1);
    static Object newMessageInfo(ProtoMessage defaultInstance, String info, Object[] objects) { return null; }
    static void registerDefaultInstance(Class<?> clazz, ProtoMessage defaultInstance) {}
    /**
     * Always null here, while GeneratedMessageLite parses the bytes or throws
     * InvalidProtocolBufferException.
     */
    static ProtoMessage parseFrom(ProtoMessage defaultInstance, ByteString data, ProtoExtensionRegistry registry) { return null; }
}

interface ProtoMessageOrBuilder {}

class ProtoMessageBuilder {
    Object instance;
    boolean isBuilt;
    ProtoMessageBuilder(Object defaultInstance) { this.instance = defaultInstance; }
    void copyOnWriteInternal() {}
}

class ProtoExtensionRegistry {}

abstract class ByteString {
    abstract ByteIterator iterator();
    abstract int size();
}

interface ByteIterator {
    boolean hasNext();
    byte nextByte();
}

class SettingsMessageBuilder {
    SettingsMessageBuilder(Object unused) {}
}

class RequestListener {}

class BuilderToken {}

final class RequestMessage {
    static RequestMessage getDefaultInstance() { return null; }
    static void setFlag(RequestMessage message, int value) {}
    static void setPayload(RequestMessage message, ByteString value) {}
    static void setListener(RequestMessage message, RequestListener value) {}
}
