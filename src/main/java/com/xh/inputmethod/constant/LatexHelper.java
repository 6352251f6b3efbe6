/*
 * Packs a LaTeX formula and the path of its rendered image into a JSON string under the LATEX and
 * LATEX_IMG_PATH keys, and unpacks such a string back into a pair. getLatexAndImg reads exactly
 * the two keys that wrapLatexAndImg writes.
 */
package com.xh.inputmethod.constant;

import android.text.TextUtils;
import android.util.Pair;

import org.json.JSONObject;

/**
 * 公式题型LaTex家庭作业支持
 */
public class LatexHelper {

    public static final String LATEX = "latex";

    public static final String LATEX_IMG_PATH = "latex_img_path";

    public static final String LATEX_IMG_PARENT_DIR = "latex_img_parent_dir";

    /**
     * 导出笔记支持透传,latex公式导出需要的的宽高的信息
     */
    public static final String LATEX_EXPORT_RESOLUTION = "latex_export_resolution";

    public static String wrapLatexAndImg(String latex, String imgPath) {
        JSONObject jsonObject = new JSONObject();
        try {
            // With org.json a null value removes the key instead of failing, so wrapping a null
            // latex or imgPath yields a string that getLatexAndImg turns into null.
            jsonObject.put(LATEX, latex);
            jsonObject.put(LATEX_IMG_PATH, imgPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static Pair<String, String> getLatexAndImg(String wrapLatexAndImgStr) {
        Pair<String, String> latexImgPair = null;
        try {
            //{"latex_img_path":"/sdcard/DCIM/SmartLearning/Latex/939c844019385872d878abab19706a96.png","latex":"\\\\frac{12^6}{13^2}=x"}
            JSONObject object = new JSONObject(wrapLatexAndImgStr);
            String latex = object.optString(LATEX, "");
            String imgPath = object.optString(LATEX_IMG_PATH, "");
            // The pair is built only when both values are non-empty; missing keys become ""
            // through optString, and malformed JSON lands in the catch, so both cases return null.
            if (!TextUtils.isEmpty(latex) && !TextUtils.isEmpty(imgPath)) {
                latexImgPair = new Pair<>(latex, imgPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return latexImgPair;
    }

}
