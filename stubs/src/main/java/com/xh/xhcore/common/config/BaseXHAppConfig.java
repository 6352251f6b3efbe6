// Stand-in for the core library's BaseXHAppConfig: the configuration an app hands to the core (micro-service addresses by server type, app id, build facts, plain feature settings).
package com.xh.xhcore.common.config;

import com.xh.xhcore.common.matrix.APMConfig;

import java.util.Collections;
import java.util.Map;

public abstract class BaseXHAppConfig {
    public TinkerConfig getTinkerConfig() {
        return new TinkerConfig();
    }

    public APMConfig getAPMConfig() {
        return new APMConfig();
    }

    public WholeLinkEnvironment getWholeLinkEnvironment() {
        return WholeLinkEnvironment.NONE;
    }

    /** Server type (e.g. "SA101002") to base URL. */
    public Map<String, String> getMicroServerDefaultMap() {
        return Collections.emptyMap();
    }

    public DensityConfigBuilder getDensityConfigBuilder() {
        return null;
    }

    public String getBuildTimeMillisFormatted() {
        return "";
    }

    public abstract String getAppId();

    public boolean isAppBuildTypeDebug() {
        return false;
    }

    public boolean enableExtendDNS() {
        return false;
    }
}
