/*
 * Process-wide Application that tracks foreground state, supplies Coil's image loader and owns a
 * ViewModelStore that lives as long as the process. onCreate first stores the instance in the
 * companion and then registers AppLifecycleObserver on ProcessLifecycleOwner. The observer then
 * runs doForeground whenever the process moves from background to foreground. notifyVM hands out
 * one NotifyViewModel built from the application's own store.
 */
package com.evvirio.common

import android.app.Application
import android.content.Context

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.request.CachePolicy

import com.evvirio.common.http.LBDataService
import com.evvirio.common.vm.NotifyViewModel

import kotlin.properties.Delegates

class LiveBosApplication : Application(), ImageLoaderFactory, ViewModelStoreOwner {
  var isAppInForeground = false
  /**
   * The constructor parameter is not a property, so app inside these methods resolves to the
   * companion's LiveBosApplication.app, which onCreate assigns before registering this observer.
   */
  class AppLifecycleObserver(app: LiveBosApplication) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
      // The flag starts false, so the first onStart after launch also runs doForeground. A null
      // doForeground does nothing.
      if (!app.isAppInForeground) {
        app.doForeground?.invoke()
      }
      app.isAppInForeground = true
    }

    override fun onStop(owner: LifecycleOwner) {
      app.isAppInForeground = false
    }
  }

  var doForeground: (() -> Unit)? = null
  companion object {
    /**
     * Delegates.notNull throws IllegalStateException if read before onCreate assigns it.
     */
    var app: LiveBosApplication by Delegates.notNull()
  }
  override fun onCreate() {
    super.onCreate()
    app = this
    ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver(this))
  }

  override fun attachBaseContext(base: Context?) {
    super.attachBaseContext(base)
  }

  override fun newImageLoader(): ImageLoader {
    return ImageLoader.Builder(this)
      .okHttpClient {
        LBDataService.Http.okhttp
      }
      .memoryCachePolicy(CachePolicy.DISABLED)
      .diskCachePolicy(CachePolicy.DISABLED)
      .build()
  }

  private var notifyVMInstance: NotifyViewModel? = null
  /**
   * The first call creates the model through ViewModelProvider on this application's store, and
   * later calls return the cached field.
   */
  val notifyVM: NotifyViewModel get() {
    notifyVMInstance?.let { return it }
    val v = ViewModelProvider(this).get(NotifyViewModel::class)
    notifyVMInstance = v
    return v
  }

  private var vmStoreInstance: ViewModelStore? = null
  /**
   * Created on first access and kept in the field, so every later provider lookup sees the same
   * store for the process's life.
   */
  override val viewModelStore: ViewModelStore
    get() {
      vmStoreInstance?.let { return it }
      val v = ViewModelStore()
      vmStoreInstance = v
      return v

    }
}
