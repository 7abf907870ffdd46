/*
 * Handles Xiaomi push SDK callbacks. A successful register command's token goes to UserService on
 * an IO coroutine. An arrived notification is repacked as JSON, minus the extra keys the SDK adds,
 * and passed to the application's notifyVM. A click only starts the app's launch activity.
 */
package com.evvirio.common.service

import android.content.Context
import android.content.Intent

import com.evvirio.common.createLBJSON
import com.evvirio.common.LiveBosApplication
import com.evvirio.common.http.UserService
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class XiaoMiPushMessageReceiver : PushMessageReceiver() {
    override fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage?) {
        if (context == null) return
        if (message == null) return
        val command = message.command

        // Only the register command is acted on; any other command falls through with no effect.
        when (command) {
            "register" -> {
                // A result code other than 0 stops here, so no token is sent.
                if (message.resultCode != 0L) {
                    return
                }
                // The token is the first command argument; an empty argument list or an empty
                // string ends handling.
                val token = message.commandArguments.firstOrNull() ?: return
                if (token.isEmpty()) return;

                // The scope is created per call and not kept, so the launched job is tied to no
                // lifecycle.
                CoroutineScope(Dispatchers.IO).launch {
                    userService.apnRegister(context, token)
                }
            }
        }
    }

    override fun onCommandResult(context: Context?, message: MiPushCommandMessage?) {

    }

    val userService = UserService()

    /**
     * The message is dropped silently when the application context is not a LiveBosApplication.
     */
    override fun onNotificationMessageArrived(context: Context?, message: MiPushMessage?) {
        if (context == null) return
        if (message == null) return

        // A receiver's context is not the application itself; its application context is.
        val app = context.applicationContext as? LiveBosApplication ?: return

        // Extra keys added by the push SDK itself; these are not forwarded
        val sdkKeys = listOf(
            "channel_name",
            "channel_description",
            "n_stats_expose",
            "_msg_pri",
            "rights_stat",
            "section_prr_cl",
            "miui.fold.timeout",
            "use_clicked_activity",
            "high_priority_event",
            "timeout",
            "__target_name",
            "_gray_pri_t_p",
            "fe_ts",
            "__m_ts"
        );

        // Every extra key not in sdkKeys is copied; for extras {orderId, fe_ts} only orderId ends
        // up here.
        val extra = createLBJSON()

        (message.extra.keys.filter { key -> !sdkKeys.contains(key) }).forEach { key ->
            extra[key] = message.extra[key]
        }

        // Message fields are forwarded under their own names, tagged with provider xiaomi.
        app.notifyVM.updateRemoteNotification(
            createLBJSON(
                "provider" to "xiaomi",
                "title" to message.title,
                "content" to message.content,
                "alias" to message.alias,
                "messageId" to message.messageId,
                "category" to message.category,
                "topic" to message.topic,
                "description" to message.description,
                "messageType" to message.messageType,
                "passThrough" to message.passThrough,
                "extra" to extra,
                "isArrivedMessage" to message.isArrivedMessage,
                "isNotified" to message.isNotified,
                "notifyId" to message.notifyId,
                "notifyType" to message.notifyType
            )
        )
    }

    override fun onNotificationMessageClicked(context: Context?, message: MiPushMessage?) {
        if (context == null) return
        val packageManager = context.packageManager
        // The message is not read; a package without a launch activity gives null, and the click
        // then does nothing.
        val intent = packageManager.getLaunchIntentForPackage(context.packageName)
        if (intent != null) {
            // Needed to start an activity from a non-activity context; it overwrites any flags the
            // intent already had.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
