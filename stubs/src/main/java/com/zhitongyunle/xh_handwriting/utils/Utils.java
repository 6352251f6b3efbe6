// Stand-in for the handwriting library's utils.Utils (list check).
package com.zhitongyunle.xh_handwriting.utils;

import java.util.List;

public final class Utils {
    private Utils() {
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
