// Stand-in for the core library's XHMicroServer: resolves a micro-service server type through the app's BaseXHAppConfig.
package com.xh.xhcore.common.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.xh.xhcore.common.base.XhBaseApplication;

import java.util.Map;

public class XHMicroServer {
    private static final XHMicroServer INSTANCE = new XHMicroServer();

    public static XHMicroServer getInstance() {
        return INSTANCE;
    }

    private Map<String, String> serverMap() {
        return XhBaseApplication.getXhBaseApplication().getAppConfig().getMicroServerDefaultMap();
    }

    /** There is no address registry here: hands the configured map (as JSON) to callback.success on the main thread. */
    public void getMicroServiceIPList(XHRequestCallBack.HttpCallBack<String> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String list;
            try {
                list = new Gson().toJson(serverMap());
            } catch (RuntimeException e) {
                callback.failWith(-1, String.valueOf(e.getMessage()), e.toString());
                return;
            }
            callback.success(list);
        });
    }

    /** Base URL of serverType (after the xh.stub.server rewrite), or null when the app configures none. */
    public String getServerUrl(String serverType) {
        return StubServerSetting.rewrite(serverMap().get(serverType));
    }
}
