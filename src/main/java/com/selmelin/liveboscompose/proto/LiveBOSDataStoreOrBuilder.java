package com.selmelin.liveboscompose.proto;

/**
 * Read-only view shared by LiveBOSDataStore and its Builder, so callers can read either one
 * without building. Unset strings read as "", never null, and unset bools read as false. Each
 * Bytes getter re-encodes the stored String as UTF-8 on every call, so prefer the String getter
 * unless raw bytes are needed.
 */
public interface LiveBOSDataStoreOrBuilder extends
        // @@protoc_insertion_point(interface_extends:LiveBOSDataStore)
        com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>string config = 1;</code>
     * @return The config.
     */
    java.lang.String getConfig();
    /**
     * <code>string config = 1;</code>
     * @return The bytes for config.
     */
    com.google.protobuf.ByteString
    getConfigBytes();

    /**
     * <code>string logonInfo = 2;</code>
     * @return The logonInfo.
     */
    java.lang.String getLogonInfo();
    /**
     * <code>string logonInfo = 2;</code>
     * @return The bytes for logonInfo.
     */
    com.google.protobuf.ByteString
    getLogonInfoBytes();

    /**
     * <code>string userInfo = 3;</code>
     * @return The userInfo.
     */
    java.lang.String getUserInfo();
    /**
     * <code>string userInfo = 3;</code>
     * @return The bytes for userInfo.
     */
    com.google.protobuf.ByteString
    getUserInfoBytes();

    /**
     * <code>string cookie = 4;</code>
     * @return The cookie.
     */
    java.lang.String getCookie();
    /**
     * <code>string cookie = 4;</code>
     * @return The bytes for cookie.
     */
    com.google.protobuf.ByteString
    getCookieBytes();

    /**
     * <code>bool allowBiometricAuth = 5;</code>
     * @return The allowBiometricAuth.
     */
    boolean getAllowBiometricAuth();

    /**
     * <code>string ticket = 6;</code>
     * @return The ticket.
     */
    java.lang.String getTicket();
    /**
     * <code>string ticket = 6;</code>
     * @return The bytes for ticket.
     */
    com.google.protobuf.ByteString
    getTicketBytes();

    /**
     * <code>string theme = 7;</code>
     * @return The theme.
     */
    java.lang.String getTheme();
    /**
     * <code>string theme = 7;</code>
     * @return The bytes for theme.
     */
    com.google.protobuf.ByteString
    getThemeBytes();

    /**
     * <code>bool privacy = 8;</code>
     * @return The privacy.
     */
    boolean getPrivacy();
}
