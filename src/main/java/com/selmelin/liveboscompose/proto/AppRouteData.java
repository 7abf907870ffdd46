package com.selmelin.liveboscompose.proto;

import com.google.protobuf.GeneratedMessageLite;

/**
 * The stored route data; it has no fields yet.
 */
public final class AppRouteData extends
        GeneratedMessageLite<AppRouteData, AppRouteData.Builder> implements
        com.google.protobuf.MessageLiteOrBuilder {
    private AppRouteData() {
    }

    public static AppRouteData parseFrom(java.io.InputStream input) throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<AppRouteData, Builder> implements
            com.google.protobuf.MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }

    @java.lang.Override
    protected final java.lang.Object dynamicMethod(
            MethodToInvoke method, java.lang.Object arg0, java.lang.Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new AppRouteData();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                com.google.protobuf.Parser<AppRouteData> parser = PARSER;
                if (parser == null) {
                    synchronized (AppRouteData.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<AppRouteData>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
        }
        throw new UnsupportedOperationException();
    }

    private static final AppRouteData DEFAULT_INSTANCE;

    static {
        AppRouteData defaultInstance = new AppRouteData();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(AppRouteData.class, defaultInstance);
    }

    public static AppRouteData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<AppRouteData> PARSER;
}
