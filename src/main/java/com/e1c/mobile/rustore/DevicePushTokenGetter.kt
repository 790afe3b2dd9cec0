/*
 * Wraps the push client: init configures it from an app string, checkPushServices asks it for
 * availability, and getPushToken asks the token client for a token. Tokens are cached in the
 * private "notifications" preferences, which getPushToken writes and hasPushToken only reads, so
 * without init a caller gets the cached token or false.
 */
package com.e1c.mobile.rustore

import vkpns.VkpnsClient
import app.task.CompletableTask
import app.task.DeferredResolver
import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import pushstatus.PushServiceAvailable
import pushclient.PushClient
import appinfo.AppTitles
import pushconfig.PushConfig

object DevicePushTokenGetter {
    /**
     * True only when the client was initialized and availability yields a PushServiceAvailable;
     * any throwable gives false.
     */
    @Keep
    @JvmStatic
    fun checkPushServices(activity: Activity): Boolean {
        if (PushClient.initialized) {
            try {
                val bool = PushClient.availability().awaitResult() is PushServiceAvailable

                return bool
            } catch (itl: Throwable) {
                itl.message
                itl.printStackTrace()
                return false
            }
        }
        return false
    }
    @Keep
    @JvmStatic
    fun getPushToken(context: Context): String? {
        var token: String?

        try {
            // Throwing here lands in the catch below, so an uninitialized client ends in the
            // stored-token fallback rather than reaching the caller.
            if (!PushClient.initialized) {
                throw IllegalStateException("RuStorePushClient.init() must be called before accessing its methods.")
            }
            val task: CompletableTask
            if (VkpnsClient.instance != null) {
                val client = VkpnsClient.instance
                    ?: throw IllegalStateException("Client SDK is not initialized, did you call init method in your Application class?")
                task = client.getToken()
            } else {
                // Without a token client, a task completed exceptionally with the error is used in
                // place of getToken, so both branches share the one awaitResult below.
                Log.w("VkpnsClientSdk",
                    "Client SDK is not initialized, did you call init method in your Application class?")
                val error = IllegalStateException("Client SDK is not initialized, did you call init method in your Application class?")
                task = CompletableTask()
                DeferredResolver(task).completeExceptionally(error)
            }
            token = task.awaitResult() as String?
        } catch (itl: Exception) {
            itl.printStackTrace()
            token = null
        }

        // Store a fresh token, otherwise fall back to the last stored one
        if ((token?.length ?: 0) > 0) {
            // Example: a token "abc" is committed synchronously and returned, while null or ""
            // keeps the saved value and returns that instead.
            context.getSharedPreferences("notifications", 0)
                .edit()
                .apply {
                    putString("rustoredevicepushtoken", token)
                    commit()
                }
        } else {
            token = context.getSharedPreferences("notifications", 0)
                .getString("rustoredevicepushtoken", null)
        }
        return token
    }
    /**
     * Reads only the cache, so it can be true before init as long as an earlier getPushToken saved
     * a non-empty token.
     */
    @Keep
    @JvmStatic
    fun hasPushToken(context: Context): Boolean {
        return (context.getSharedPreferences("notifications", 0).getString("rustoredevicepushtoken", null)?.length ?: 0) > 0
    }
    @Keep
    @JvmStatic
    fun init(application: Application) {
        val projectId = AppTitles.getString(application, "ru.rustore.sdk.pushclient.PUSH_PROJECT_ID")
        // Without the project id the client stays uninitialized, and the other methods take their
        // fallback paths.
        if (projectId != null) {
            val config = PushConfig(null)
            PushClient.init(application, projectId, config)
        }
    }
}
