// Stand-in for the Xiaomi push SDK (not served by any registry here): only the members this app calls.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * The app's receiver extends this and is declared in the manifest with an intent-filter for
 * {@link #ACTION_RECEIVE_MESSAGE}. The push service (and a test) reaches it with a broadcast of
 * that action to the app's package, carrying {@link #EXTRA_KIND} and {@link #EXTRA_MESSAGE}.
 * The callbacks get the context the broadcast was received with.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    /** One of KIND_COMMAND, KIND_ARRIVED, KIND_CLICKED. */
    public static final String EXTRA_KIND = "mipush_kind";
    /** A MiPushCommandMessage for KIND_COMMAND, a MiPushMessage for the other kinds (Serializable). */
    public static final String EXTRA_MESSAGE = "mipush_message";
    public static final String KIND_COMMAND = "command";
    public static final String KIND_ARRIVED = "arrived";
    public static final String KIND_CLICKED = "clicked";

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra(EXTRA_KIND);
        Serializable extra = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (KIND_COMMAND.equals(kind)) {
            MiPushCommandMessage message = extra instanceof MiPushCommandMessage ? (MiPushCommandMessage) extra : null;
            onCommandResult(context, message);
            if (message != null && MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
                onReceiveRegisterResult(context, message);
            }
        } else if (KIND_ARRIVED.equals(kind) || KIND_CLICKED.equals(kind)) {
            MiPushMessage message = extra instanceof MiPushMessage ? (MiPushMessage) extra : null;
            if (KIND_ARRIVED.equals(kind)) {
                onNotificationMessageArrived(context, message);
            } else {
                onNotificationMessageClicked(context, message);
            }
        }
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}
