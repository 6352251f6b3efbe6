// Stand-in (Java half of XhBaseApplication): declares the build-time getter as a Java method, so Kotlin callers may read it as application.buildTimeMillisFormatted.
package com.xh.xhcore.common.base;

public interface XhBuildInfo {
    String getBuildTimeMillisFormatted();
}
