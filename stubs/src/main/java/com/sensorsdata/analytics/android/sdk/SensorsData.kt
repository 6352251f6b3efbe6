// Stand-in for the Sensors Analytics SDK classes the app uses (SensorsDataAPI, SAConfigOptions, PlatformType, UserProperty, SensorsDataAutoTrackHelper): nothing is tracked or sent.
package com.sensorsdata.analytics.android.sdk

import android.content.Context
import android.os.Bundle
import android.view.View
import org.json.JSONObject

enum class PlatformType { ZTY_PAD }

class SAConfigOptions(val platformType: PlatformType, val serverUrl: String) {
    fun setAutoTrackEventType(eventType: Int) = this

    fun enableJavaScriptBridge(enable: Boolean) = this

    fun setAnonymousId(anonymousId: String?) = this
}

class UserProperty(private val schoolId: Int) {
    fun toJson(): JSONObject = JSONObject().put("schoolId", schoolId)
}

class SensorsDataAPI private constructor() {
    fun trackFragmentAppViewScreen() {}

    fun login(loginId: String?, properties: JSONObject?) {}

    companion object {
        private val instance = SensorsDataAPI()

        @JvmStatic
        fun startWithConfigOptions(context: Context, options: SAConfigOptions) {}

        @JvmStatic
        fun sharedInstance(): SensorsDataAPI = instance

        @JvmStatic
        fun sharedInstance(context: Context?): SensorsDataAPI = instance
    }
}

/** The hooks that the SDK's build plugin would inject after clicks, page loads and fragment lifecycle calls. */
object SensorsDataAutoTrackHelper {
    @JvmStatic
    fun trackViewOnClick(view: View?) {}

    @JvmStatic
    fun loadUrl2(webView: View?, url: String?) {}

    @JvmStatic
    fun loadDataWithBaseURL2(webView: View?, baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {}

    @JvmStatic
    fun onFragmentViewCreated(fragment: Any?, rootView: View?, savedInstanceState: Bundle?) {}

    @JvmStatic
    fun trackOnHiddenChanged(fragment: Any?, hidden: Boolean) {}

    @JvmStatic
    fun trackFragmentResume(fragment: Any?) {}

    @JvmStatic
    fun trackFragmentSetUserVisibleHint(fragment: Any?, isVisibleToUser: Boolean) {}
}
