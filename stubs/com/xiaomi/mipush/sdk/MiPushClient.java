// Stand-in for the Xiaomi push SDK (not served by any registry here): only the members this app calls.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.UUID;

public final class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    /** Result code of a registration without an app id or app key. */
    public static final long ERROR_INVALID_APP = 70000001L;

    private MiPushClient() {
    }

    /**
     * Registers the app and answers through the app's own receiver (a broadcast of
     * PushMessageReceiver.ACTION_RECEIVE_MESSAGE to the app's package): result code 0 with a token
     * made from the app id, app key and this device, or ERROR_INVALID_APP and no token.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage message;
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            message = new MiPushCommandMessage(COMMAND_REGISTER, ERROR_INVALID_APP, Collections.emptyList());
        } else {
            // The token is made on the device here; the real SDK gets its registration id from the
            // push service.
            String token = sha256(appId + "/" + appKey + "/" + deviceId(context));
            message = new MiPushCommandMessage(COMMAND_REGISTER, 0L, Collections.singletonList(token));
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_COMMAND);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        // The answer is broadcast at once with no network call, unlike the real SDK, which answers
        // only after the push service replies.
        context.sendBroadcast(intent);
    }

    /** A random id kept for this install, as the push service keeps one per device. */
    private static synchronized String deviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
