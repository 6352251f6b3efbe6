/*
 * Boolean option keys; each constant's toString returns its key string, so a constant can be used
 * wherever the key name is expected.
 */
package com.xh.inputmethod.constant;

public enum BooleanExtras {
    SUGGESTION_ENABLE("suggestionEnable"),//是否启用联想词
    EMOJI_ENABLE("emojiEnable"),//是否启用EMOJI表情
    MATH_SWITCH_ENABLE("mathSwitchEnable")//是否启用数学图形键盘
    ;
    public final String value;
    BooleanExtras(String value) {
        this.value = value;
    }
    @Override
    public String toString() {
        return value;
    }
}
