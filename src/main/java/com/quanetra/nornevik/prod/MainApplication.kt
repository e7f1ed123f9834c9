/*
 * Application entry point that owns the React Native host and runs process start-up. onCreate sets
 * up the encrypted preference store first, then the native library loader, then hands control to
 * MainAppImpl, and last restores the SFMC SDK from stored configuration. The store must be ready
 * before initSFMC reads it, or each read would come back null. Broadcast receiver registrations
 * made through this application context also pass through an override that adds an export flag on
 * newer Android versions.
 */
package com.quanetra.nornevik.prod

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import com.nornevik.MainAppImpl
import com.nornevik.MainAppInterface
import com.nornevik.modules.sfmc.SFMCModule
import com.nornevik.util.CoreSharedPrefField
import com.nornevik.util.SharedPreferenceUtil
import com.quanetra.nornevik.prod.generated.BasePackageList
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.soloader.SoLoader
import org.unimodules.adapters.react.ModuleRegistryAdapter
import org.unimodules.adapters.react.ReactModuleRegistryProvider

class MainApplication : Application(), ReactApplication {

    companion object {
        const val TAG = "MainApplication"
        /**
         * Name of the JavaScript entry module the host loads.
         */
        const val JS_MAIN_MODULE_NAME = "index"
    }

    /**
     * Created at construction, before onCreate, because the host's callbacks below call it as well
     * as start-up.
     */
    private val mainAppImp: MainAppInterface = MainAppImpl()

    /**
     * Built from the generated base package list and handed to ModuleRegistryAdapter in
     * getPackages.
     */
    private val mModuleRegistryProvider = ReactModuleRegistryProvider(
            BasePackageList().packageList,
            null
    )
    private val mReactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport(): Boolean {
             return mainAppImp.isDebug()
        }

        override fun getPackages(): List<ReactPackage> {
            // Starts from the autolinked packages, then appends the build-specific packages, and
            // finally the module registry adapter and MainActivityPackage.
            val packages = PackageList(this).packages

            packages.addAll(mainAppImp.getBuildReactPackages())
            packages.addAll(
                    listOf(
                            ModuleRegistryAdapter(mModuleRegistryProvider),
                            MainActivityPackage()
                    )
            )
            return packages
        }

        override fun getJSMainModuleName(): String {
            return JS_MAIN_MODULE_NAME
        }
    }

    override fun getReactNativeHost(): ReactNativeHost {
        return mReactNativeHost
    }

    override fun onCreate() {
        super.onCreate()
        SharedPreferenceUtil.init(this)
        @Suppress("KotlinConstantConditions")
        SoLoader.init(this, false)
        // reactNativeHost resolves to the getter above, so this passes mReactNativeHost.
        mainAppImp.runOnCreateApplicationClass(this, reactNativeHost)

        initSFMC()
    }

    /**
     * On Android 14 or later with a target SDK of 14 or later, a registration without an export
     * flag throws. This override marks every unflagged registration as not exported, so only this
     * app and the system can send to it.
     */
    override fun registerReceiver(receiver: BroadcastReceiver?, filter: IntentFilter): Intent? {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                    && applicationInfo.targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> {
                super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            }
            else -> {
                super.registerReceiver(receiver, filter)
            }
        }
    }

    private fun initSFMC() {
        val hasInitOnce = SharedPreferenceUtil.getBoolean(CoreSharedPrefField.SFMC_HAS_INIT_ONCE)
        // Absent keys read as false, so a fresh install returns here. A null, which happens only
        // if the store was never set up, falls through to the config checks instead.
        if (hasInitOnce == false) {
            Log.d(TAG, "SFMC not yet initialized once, will not proceed init on Application class")
            return
        }

        val appId = SharedPreferenceUtil.getString(CoreSharedPrefField.SFMC_APP_ID)
        val accessToken = SharedPreferenceUtil.getString(CoreSharedPrefField.SFMC_ACCESS_TOKEN)
        val senderId = SharedPreferenceUtil.getString(CoreSharedPrefField.SFMC_SENDER_ID)
        val endpoint = SharedPreferenceUtil.getString(CoreSharedPrefField.SFMC_ENDPOINT)

        // All four values must be non-empty. A single missing or empty value cancels SDK start-up
        // for this launch.
        if (appId.isNullOrEmpty() || accessToken.isNullOrEmpty() || senderId.isNullOrEmpty()
                || endpoint.isNullOrEmpty()) {
            Log.e(TAG, "Invalid config set, aborting SFMC init in Application class")

            //Clear all sfmc related config used
            SFMCModule.resetSFMC()

            return
        }

        SFMCModule
                .initSfmcSdk(true, this,
                        appId, accessToken, senderId, endpoint)
    }

}
