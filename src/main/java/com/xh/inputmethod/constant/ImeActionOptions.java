/*
 * Turns an editor's EditorInfo into the short label shown on the enter key. getImeActionLabel asks
 * getImeOptionsActionIdFromEditorInfo for an action id, then either trims the editor's own
 * actionLabel or looks the id up in the static table filled at class load. Any id missing from
 * that table gets DEFAULT_LABEL.
 */
package com.xh.inputmethod.constant;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.inputmethod.EditorInfo;

public class ImeActionOptions {
    public static final String DEFAULT_LABEL = "换行";
    /**
     * Pseudo action id used when the editor supplies its own action label.
     */
    public static final int IME_ACTION_CUSTOM_LABEL = 0x00000100;

    private static final SparseArray<String> imeOptionsMap = new SparseArray<>();

    static {
        imeOptionsMap.put(EditorInfo.IME_ACTION_SEND, "发送");
        imeOptionsMap.put(EditorInfo.IME_ACTION_DONE, "完成");
        imeOptionsMap.put(EditorInfo.IME_ACTION_GO, "转到");
        imeOptionsMap.put(EditorInfo.IME_ACTION_SEARCH, "搜索");
        imeOptionsMap.put(EditorInfo.IME_ACTION_NEXT, "下一步");
        imeOptionsMap.put(EditorInfo.IME_ACTION_PREVIOUS, "上一步");
    }

    private static String getActionLabel(int actionId) {
        String label = imeOptionsMap.get(actionId);
        // Covers IME_ACTION_NONE, IME_ACTION_UNSPECIFIED and any other id not put into the table.
        return label == null ? DEFAULT_LABEL : label;
    }

    public static String getImeActionLabel(EditorInfo attr) {
        if (null == attr) {
            return DEFAULT_LABEL;
        }
        int actionId = getImeOptionsActionIdFromEditorInfo(attr);
        CharSequence actionLabel;
        if (IME_ACTION_CUSTOM_LABEL == actionId) {
            // custom labels are cut to at most 3 characters
            actionLabel = attr.actionLabel;
            // actionLabel cannot be null here, because the custom id is only returned for a
            // non-empty label; a five-character label keeps its first three.
            if (actionLabel.length() > 3) {
                actionLabel = actionLabel.subSequence(0, 3);
            }
        } else {
            actionLabel = getActionLabel(actionId);
        }
        return actionLabel.toString();
    }

    private static int getImeOptionsActionIdFromEditorInfo(EditorInfo attr) {
        // The no-enter-action flag is checked first, so it wins even when the editor also supplies
        // a custom label.
        if ((attr.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            // An IME_FLAG_NO_ENTER_ACTION flag is set.
            // We interpret IME_FLAG_NO_ENTER_ACTION as IME_ACTION_NONE
            return EditorInfo.IME_ACTION_NONE;
        } else if (!TextUtils.isEmpty(attr.actionLabel)) {
            // 0x100 lies above the bits of IME_MASK_ACTION, so this pseudo id never equals a
            // masked action id.
            return IME_ACTION_CUSTOM_LABEL;
        } else {
            // Masking drops the flag bits, so, for example, IME_ACTION_SEARCH combined with extra
            // flags still finds its table entry.
            return attr.imeOptions & EditorInfo.IME_MASK_ACTION;
        }
    }
}
