/*
 * Static device helpers: one builds a stable identifier from the Android ID, the other shows a
 * strong-biometric prompt and reports its outcome through a single callback. On success the
 * callback gets the authentication result, with null code and message. On a terminal error, or
 * when strong biometrics are unavailable, it gets a null result with an error code and a message.
 */
package com.evvirio.common

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DeviceUtils {

    companion object{


        @SuppressLint("HardwareIds")
        fun getUuid(context: Context): String {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            // Hashes the Android ID with md5 from Encrypt.kt, giving 32 lowercase hex characters,
            // or empty if MD5 is unavailable. The !! throws if the setting is null.
            return md5(androidId!!)
        }

        /**
         * The context must be a FragmentActivity, because it is cast for BiometricPrompt; any
         * other Context throws ClassCastException.
         */
        fun openDeviceBiometric(
            context: Context,
            title: String = "认证登录",
            callback: (BiometricPrompt.AuthenticationResult?, Int?, String?) -> Unit,
            negativeButtonText: String = "取消",
            subTitle: String? = null,
            desc: String? = null
        ) {

            val biometricManager = BiometricManager.from(context)
            // Only BIOMETRIC_STRONG is checked. Any other status skips the prompt and reports
            // error code -999 through the callback.
            if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                == BiometricManager.BIOMETRIC_SUCCESS
            )
                run {
                    val biometricPrompt = BiometricPrompt(context as FragmentActivity,
                        ContextCompat.getMainExecutor(context),
                        object :
                            BiometricPrompt.AuthenticationCallback() {
                            override fun onAuthenticationError(
                                errorCode: Int, errString: CharSequence
                            ) {
                                callback.invoke(null, errorCode, "指纹认证失败:$errString")
                            }

                            override fun onAuthenticationSucceeded(
                                result: BiometricPrompt.AuthenticationResult
                            ) {
                                callback.invoke(result, null, null)
                            }

                            // A single failed match is ignored and the prompt stays open, so the
                            // callback fires only on success or a terminal error.
                            override fun onAuthenticationFailed() {

                            }


                        })
                    val builder = BiometricPrompt.PromptInfo.Builder()
                        .setTitle(title)
                        .setNegativeButtonText(negativeButtonText)
                    if (!desc.isNullOrEmpty()) builder.setDescription(desc)
                    if (!subTitle.isNullOrEmpty()) builder.setSubtitle(subTitle)
                    // Short delay before showing the prompt
                    MainScope().launch {
                        delay(200)
                        biometricPrompt.authenticate(builder.build())
                    }

                }
            else callback.invoke(null,-999,"设备指纹认证不可用")

        }
    }
}
