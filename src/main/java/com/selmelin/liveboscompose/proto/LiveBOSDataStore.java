package com.selmelin.liveboscompose.proto;

import com.google.protobuf.GeneratedMessageLite;

public final class LiveBOSDataStore extends
        GeneratedMessageLite<LiveBOSDataStore,
                LiveBOSDataStore.Builder> implements
        // @@protoc_insertion_point(message_implements:LiveBOSDataStore)
        LiveBOSDataStoreOrBuilder {
    private LiveBOSDataStore() {
        config_ = "";
        logonInfo_ = "";
        userInfo_ = "";
        cookie_ = "";
        ticket_ = "";
        theme_ = "";
    }

    public static final int CONFIG_FIELD_NUMBER = 1;
    private java.lang.String config_;

    /**
     * <code>string config = 1;</code>
     * @return The config.
     */
    @java.lang.Override
    public java.lang.String getConfig() {
        return config_;
    }
    /**
     * <code>string config = 1;</code>
     * @return The bytes for config.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
    getConfigBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(config_);
    }
    /**
     * <code>string config = 1;</code>
     * @param value The config to set.
     */
    private void setConfig(
            java.lang.String value) {
        value.getClass();

        config_ = value;
    }
    /**
     * <code>string config = 1;</code>
     */
    private void clearConfig() {

        config_ = getDefaultInstance().getConfig();
    }
    /**
     * <code>string config = 1;</code>
     * @param value The bytes for config to set.
     */
    private void setConfigBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        config_ = value.toStringUtf8();

    }

    public static final int LOGONINFO_FIELD_NUMBER = 2;
    private java.lang.String logonInfo_;

    /**
     * <code>string logonInfo = 2;</code>
     * @return The logonInfo.
     */
    @java.lang.Override
    public java.lang.String getLogonInfo() {
        return logonInfo_;
    }
    /**
     * <code>string logonInfo = 2;</code>
     * @return The bytes for logonInfo.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
    getLogonInfoBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(logonInfo_);
    }
    /**
     * <code>string logonInfo = 2;</code>
     * @param value The logonInfo to set.
     */
    private void setLogonInfo(
            java.lang.String value) {
        value.getClass();

        logonInfo_ = value;
    }
    /**
     * <code>string logonInfo = 2;</code>
     */
    private void clearLogonInfo() {

        logonInfo_ = getDefaultInstance().getLogonInfo();
    }
    /**
     * <code>string logonInfo = 2;</code>
     * @param value The bytes for logonInfo to set.
     */
    private void setLogonInfoBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        logonInfo_ = value.toStringUtf8();

    }

    public static final int USERINFO_FIELD_NUMBER = 3;
    private java.lang.String userInfo_;

    /**
     * <code>string userInfo = 3;</code>
     * @return The userInfo.
     */
    @java.lang.Override
    public java.lang.String getUserInfo() {
        return userInfo_;
    }
    /**
     * <code>string userInfo = 3;</code>
     * @return The bytes for userInfo.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
    getUserInfoBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(userInfo_);
    }
    /**
     * <code>string userInfo = 3;</code>
     * @param value The userInfo to set.
     */
    private void setUserInfo(
            java.lang.String value) {
        value.getClass();

        userInfo_ = value;
    }
    /**
     * <code>string userInfo = 3;</code>
     */
    private void clearUserInfo() {

        userInfo_ = getDefaultInstance().getUserInfo();
    }
    /**
     * <code>string userInfo = 3;</code>
     * @param value The bytes for userInfo to set.
     */
    private void setUserInfoBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        userInfo_ = value.toStringUtf8();

    }

    public static final int COOKIE_FIELD_NUMBER = 4;
    private java.lang.String cookie_;

    /**
     * <code>string cookie = 4;</code>
     * @return The cookie.
     */
    @java.lang.Override
    public java.lang.String getCookie() {
        return cookie_;
    }
    /**
     * <code>string cookie = 4;</code>
     * @return The bytes for cookie.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
    getCookieBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(cookie_);
    }
    /**
     * <code>string cookie = 4;</code>
     * @param value The cookie to set.
     */
    private void setCookie(
            java.lang.String value) {
        value.getClass();

        cookie_ = value;
    }
    /**
     * <code>string cookie = 4;</code>
     */
    private void clearCookie() {

        cookie_ = getDefaultInstance().getCookie();
    }
    /**
     * <code>string cookie = 4;</code>
     * @param value The bytes for cookie to set.
     */
    private void setCookieBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        cookie_ = value.toStringUtf8();

    }

    public static final int ALLOWBIOMETRICAUTH_FIELD_NUMBER = 5;
    private boolean allowBiometricAuth_;

    /**
     * <code>bool allowBiometricAuth = 5;</code>
     * @return The allowBiometricAuth.
     */
    @java.lang.Override
    public boolean getAllowBiometricAuth() {
        return allowBiometricAuth_;
    }
    /**
     * <code>bool allowBiometricAuth = 5;</code>
     * @param value The allowBiometricAuth to set.
     */
    private void setAllowBiometricAuth(boolean value) {

        allowBiometricAuth_ = value;
    }
    /**
     * <code>bool allowBiometricAuth = 5;</code>
     */
    private void clearAllowBiometricAuth() {

        allowBiometricAuth_ = false;
    }

    public static final int TICKET_FIELD_NUMBER = 6;
    private java.lang.String ticket_;

    /**
     * <code>string ticket = 6;</code>
     * @return The ticket.
     */
    @java.lang.Override
    public java.lang.String getTicket() {
        return ticket_;
    }
    /**
     * <code>string ticket = 6;</code>
     * @return The bytes for ticket.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
    getTicketBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(ticket_);
    }
    /**
     * <code>string ticket = 6;</code>
     * @param value The ticket to set.
     */
    private void setTicket(
            java.lang.String value) {
        value.getClass();

        ticket_ = value;
    }
    /**
     * <code>string ticket = 6;</code>
     */
    private void clearTicket() {

        ticket_ = getDefaultInstance().getTicket();
    }
    /**
     * <code>string ticket = 6;</code>
     * @param value The bytes for ticket to set.
     */
    private void setTicketBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        ticket_ = value.toStringUtf8();

    }

    public static final int THEME_FIELD_NUMBER = 7;
    private java.lang.String theme_;

    /**
     * <code>string theme = 7;</code>
     * @return The theme.
     */
    @java.lang.Override
    public java.lang.String getTheme() {
        return theme_;
    }
    /**
     * <code>string theme = 7;</code>
     * @return The bytes for theme.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
    getThemeBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(theme_);
    }
    /**
     * <code>string theme = 7;</code>
     * @param value The theme to set.
     */
    private void setTheme(
            java.lang.String value) {
        value.getClass();

        theme_ = value;
    }
    /**
     * <code>string theme = 7;</code>
     */
    private void clearTheme() {

        theme_ = getDefaultInstance().getTheme();
    }
    /**
     * <code>string theme = 7;</code>
     * @param value The bytes for theme to set.
     */
    private void setThemeBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        theme_ = value.toStringUtf8();

    }

    public static final int PRIVACY_FIELD_NUMBER = 8;
    private boolean privacy_;

    /**
     * <code>bool privacy = 8;</code>
     * @return The privacy.
     */
    @java.lang.Override
    public boolean getPrivacy() {
        return privacy_;
    }
    /**
     * <code>bool privacy = 8;</code>
     * @param value The privacy to set.
     */
    private void setPrivacy(boolean value) {

        privacy_ = value;
    }
    /**
     * <code>bool privacy = 8;</code>
     */
    private void clearPrivacy() {

        privacy_ = false;
    }

    public static com.selmelin.liveboscompose.proto.LiveBOSDataStore parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static com.selmelin.liveboscompose.proto.LiveBOSDataStore parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.selmelin.liveboscompose.proto.LiveBOSDataStore parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static com.selmelin.liveboscompose.proto.LiveBOSDataStore parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.selmelin.liveboscompose.proto.LiveBOSDataStore parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static com.selmelin.liveboscompose.proto.LiveBOSDataStore parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.selmelin.liveboscompose.proto.LiveBOSDataStore parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static com.selmelin.liveboscompose.proto.LiveBOSDataStore parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static com.selmelin.liveboscompose.proto.LiveBOSDataStore parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.selmelin.liveboscompose.proto.LiveBOSDataStore parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.selmelin.liveboscompose.proto.LiveBOSDataStore parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static com.selmelin.liveboscompose.proto.LiveBOSDataStore parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(com.selmelin.liveboscompose.proto.LiveBOSDataStore prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code LiveBOSDataStore}
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    com.selmelin.liveboscompose.proto.LiveBOSDataStore, Builder> implements
            // @@protoc_insertion_point(builder_implements:LiveBOSDataStore)
            com.selmelin.liveboscompose.proto.LiveBOSDataStoreOrBuilder {
        // Construct using com.selmelin.liveboscompose.proto.LiveBOSDataStore.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>string config = 1;</code>
         * @return The config.
         */
        @java.lang.Override
        public java.lang.String getConfig() {
            return instance.getConfig();
        }
        /**
         * <code>string config = 1;</code>
         * @return The bytes for config.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString
        getConfigBytes() {
            return instance.getConfigBytes();
        }
        /**
         * <code>string config = 1;</code>
         * @param value The config to set.
         * @return This builder for chaining.
         */
        public Builder setConfig(
                java.lang.String value) {
            copyOnWrite();
            instance.setConfig(value);
            return this;
        }
        /**
         * <code>string config = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearConfig() {
            copyOnWrite();
            instance.clearConfig();
            return this;
        }
        /**
         * <code>string config = 1;</code>
         * @param value The bytes for config to set.
         * @return This builder for chaining.
         */
        public Builder setConfigBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setConfigBytes(value);
            return this;
        }

        /**
         * <code>string logonInfo = 2;</code>
         * @return The logonInfo.
         */
        @java.lang.Override
        public java.lang.String getLogonInfo() {
            return instance.getLogonInfo();
        }
        /**
         * <code>string logonInfo = 2;</code>
         * @return The bytes for logonInfo.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString
        getLogonInfoBytes() {
            return instance.getLogonInfoBytes();
        }
        /**
         * <code>string logonInfo = 2;</code>
         * @param value The logonInfo to set.
         * @return This builder for chaining.
         */
        public Builder setLogonInfo(
                java.lang.String value) {
            copyOnWrite();
            instance.setLogonInfo(value);
            return this;
        }
        /**
         * <code>string logonInfo = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearLogonInfo() {
            copyOnWrite();
            instance.clearLogonInfo();
            return this;
        }
        /**
         * <code>string logonInfo = 2;</code>
         * @param value The bytes for logonInfo to set.
         * @return This builder for chaining.
         */
        public Builder setLogonInfoBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setLogonInfoBytes(value);
            return this;
        }

        /**
         * <code>string userInfo = 3;</code>
         * @return The userInfo.
         */
        @java.lang.Override
        public java.lang.String getUserInfo() {
            return instance.getUserInfo();
        }
        /**
         * <code>string userInfo = 3;</code>
         * @return The bytes for userInfo.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString
        getUserInfoBytes() {
            return instance.getUserInfoBytes();
        }
        /**
         * <code>string userInfo = 3;</code>
         * @param value The userInfo to set.
         * @return This builder for chaining.
         */
        public Builder setUserInfo(
                java.lang.String value) {
            copyOnWrite();
            instance.setUserInfo(value);
            return this;
        }
        /**
         * <code>string userInfo = 3;</code>
         * @return This builder for chaining.
         */
        public Builder clearUserInfo() {
            copyOnWrite();
            instance.clearUserInfo();
            return this;
        }
        /**
         * <code>string userInfo = 3;</code>
         * @param value The bytes for userInfo to set.
         * @return This builder for chaining.
         */
        public Builder setUserInfoBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setUserInfoBytes(value);
            return this;
        }

        /**
         * <code>string cookie = 4;</code>
         * @return The cookie.
         */
        @java.lang.Override
        public java.lang.String getCookie() {
            return instance.getCookie();
        }
        /**
         * <code>string cookie = 4;</code>
         * @return The bytes for cookie.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString
        getCookieBytes() {
            return instance.getCookieBytes();
        }
        /**
         * <code>string cookie = 4;</code>
         * @param value The cookie to set.
         * @return This builder for chaining.
         */
        public Builder setCookie(
                java.lang.String value) {
            copyOnWrite();
            instance.setCookie(value);
            return this;
        }
        /**
         * <code>string cookie = 4;</code>
         * @return This builder for chaining.
         */
        public Builder clearCookie() {
            copyOnWrite();
            instance.clearCookie();
            return this;
        }
        /**
         * <code>string cookie = 4;</code>
         * @param value The bytes for cookie to set.
         * @return This builder for chaining.
         */
        public Builder setCookieBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setCookieBytes(value);
            return this;
        }

        /**
         * <code>bool allowBiometricAuth = 5;</code>
         * @return The allowBiometricAuth.
         */
        @java.lang.Override
        public boolean getAllowBiometricAuth() {
            return instance.getAllowBiometricAuth();
        }
        /**
         * <code>bool allowBiometricAuth = 5;</code>
         * @param value The allowBiometricAuth to set.
         * @return This builder for chaining.
         */
        public Builder setAllowBiometricAuth(boolean value) {
            copyOnWrite();
            instance.setAllowBiometricAuth(value);
            return this;
        }
        /**
         * <code>bool allowBiometricAuth = 5;</code>
         * @return This builder for chaining.
         */
        public Builder clearAllowBiometricAuth() {
            copyOnWrite();
            instance.clearAllowBiometricAuth();
            return this;
        }

        /**
         * <code>string ticket = 6;</code>
         * @return The ticket.
         */
        @java.lang.Override
        public java.lang.String getTicket() {
            return instance.getTicket();
        }
        /**
         * <code>string ticket = 6;</code>
         * @return The bytes for ticket.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString
        getTicketBytes() {
            return instance.getTicketBytes();
        }
        /**
         * <code>string ticket = 6;</code>
         * @param value The ticket to set.
         * @return This builder for chaining.
         */
        public Builder setTicket(
                java.lang.String value) {
            copyOnWrite();
            instance.setTicket(value);
            return this;
        }
        /**
         * <code>string ticket = 6;</code>
         * @return This builder for chaining.
         */
        public Builder clearTicket() {
            copyOnWrite();
            instance.clearTicket();
            return this;
        }
        /**
         * <code>string ticket = 6;</code>
         * @param value The bytes for ticket to set.
         * @return This builder for chaining.
         */
        public Builder setTicketBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setTicketBytes(value);
            return this;
        }

        /**
         * <code>string theme = 7;</code>
         * @return The theme.
         */
        @java.lang.Override
        public java.lang.String getTheme() {
            return instance.getTheme();
        }
        /**
         * <code>string theme = 7;</code>
         * @return The bytes for theme.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString
        getThemeBytes() {
            return instance.getThemeBytes();
        }
        /**
         * <code>string theme = 7;</code>
         * @param value The theme to set.
         * @return This builder for chaining.
         */
        public Builder setTheme(
                java.lang.String value) {
            copyOnWrite();
            instance.setTheme(value);
            return this;
        }
        /**
         * <code>string theme = 7;</code>
         * @return This builder for chaining.
         */
        public Builder clearTheme() {
            copyOnWrite();
            instance.clearTheme();
            return this;
        }
        /**
         * <code>string theme = 7;</code>
         * @param value The bytes for theme to set.
         * @return This builder for chaining.
         */
        public Builder setThemeBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setThemeBytes(value);
            return this;
        }

        /**
         * <code>bool privacy = 8;</code>
         * @return The privacy.
         */
        @java.lang.Override
        public boolean getPrivacy() {
            return instance.getPrivacy();
        }
        /**
         * <code>bool privacy = 8;</code>
         * @param value The privacy to set.
         * @return This builder for chaining.
         */
        public Builder setPrivacy(boolean value) {
            copyOnWrite();
            instance.setPrivacy(value);
            return this;
        }
        /**
         * <code>bool privacy = 8;</code>
         * @return This builder for chaining.
         */
        public Builder clearPrivacy() {
            copyOnWrite();
            instance.clearPrivacy();
            return this;
        }

        // @@protoc_insertion_point(builder_scope:LiveBOSDataStore)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
            MethodToInvoke method,
            java.lang.Object arg0, java.lang.Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new com.selmelin.liveboscompose.proto.LiveBOSDataStore();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                java.lang.Object[] objects = new java.lang.Object[] {
                        "config_",
                        "logonInfo_",
                        "userInfo_",
                        "cookie_",
                        "allowBiometricAuth_",
                        "ticket_",
                        "theme_",
                        "privacy_",
                };
                java.lang.String info =
                        "\u0000\b\u0000\u0000\u0001\b\b\u0000\u0000\u0000\u0001Ȉ\u0002Ȉ\u0003Ȉ\u0004Ȉ\u0005\u0007" +
                                "\u0006Ȉ\u0007Ȉ\b\u0007";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<com.selmelin.liveboscompose.proto.LiveBOSDataStore> parser = PARSER;
                if (parser == null) {
                    synchronized (com.selmelin.liveboscompose.proto.LiveBOSDataStore.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<com.selmelin.liveboscompose.proto.LiveBOSDataStore>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:LiveBOSDataStore)
    private static final com.selmelin.liveboscompose.proto.LiveBOSDataStore DEFAULT_INSTANCE;
    static {
        LiveBOSDataStore defaultInstance = new LiveBOSDataStore();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                LiveBOSDataStore.class, defaultInstance);
    }

    public static com.selmelin.liveboscompose.proto.LiveBOSDataStore getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<LiveBOSDataStore> PARSER;

    public static com.google.protobuf.Parser<LiveBOSDataStore> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
