/*
 * Holds the question-type component's global settings in static fields that init sets up once.
 * init rejects a null context or a second call, initializes the rich-text core, stores the
 * application context, creates the single QTParameter, presets the half-right and stem-writable
 * flags, and optionally activates the recognition engine. Most getters and setters delegate to
 * that QTParameter: before init the setters do nothing and the getters return fixed defaults. The
 * default keyboard type, the suggestion switch and the scene factories live in their own static
 * fields and work with or without init.
 */
package com.xh.questiontype;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;

import com.daltezo.text.PowerTextCore;
import com.xh.questiontype.old.QTOldSceneFactory;
import com.xh.questiontype.scene.QTSceneFactory;
import com.xh.questiontype.utils.QTLogUtils;
import com.xh.questiontype.utils.RecognitionUtils;
import com.xh.recognition.RecognitionEditor;
import com.xh.recognition.RecognitionEngine;
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil;
import com.xh.xhcore.common.http.strategy.LogUtils;
import com.xh.xhcore.common.util.DensityUtil;

/**
 * 题型组件全局配置文件
 */
public class QTConfiguration {
    private QTConfiguration() {
    }

    /**
     * Assigned by init from getApplicationContext, so it stays null until init runs.
     */
    public static Context sContext;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    public static Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 初始化过程中，激活识别引擎错误
     */
    public static final int ERROR_ACTIVATE_RECOGNITION_ENGINE = 1;

    /** 壁咚题-学生  */
    public static final String BRUSH_QUESTION_STUDENT = "com.xh.abrustu";
    /** 壁咚题-老师 */
    public static final String BRUSH_QUESTION_TEACHER = "com.xh.abrutch";
    /** 云作业-老师 */
    public static final String CLOUD_WORK_TEACHER = "com.xh.acldtch";
    /** 云作业-学生 */
    public static final String CLOUD_WORK_STUDENT = "com.xh.acldstu";

    /**
     * 全局参数
     */
    private static QTParameter sQTParameter;
    /**
     * 默认键盘（自由笔记=1，教学笔记=2）
     */
    private static int sDefKeyboardType = 2;
    /**
     * 联想词开关,默认为false
     */
    private static boolean sSuggestionEnable = false;

    /**
     * 场景工厂
     */
    private static final QTSceneFactory sSceneFactory = new QTSceneFactory();

    /**
     * 辅助工具旧场景工厂，临时为了兼容而保存
     */
    private static volatile QTOldSceneFactory sOldSceneFactory;

    /**
     * 初始化并激活识别引擎
     *
     * @param context
     * @return
     */
    public static int init(Context context) {
        // Passes initEngine as true, so the result is ERROR_ACTIVATE_RECOGNITION_ENGINE when no
        // editor could be created and -1 otherwise.
        return init(context, true);
    }

    /**
     * 初始化
     *
     * @param context
     * @return {@link #ERROR_ACTIVATE_RECOGNITION_ENGINE}
     */
    public static int init(Context context, boolean initEngine) {
        if (context == null) {
            throw new IllegalArgumentException("题型组件配置文件初始化失败!!! context不能为NULL!");
        }
        // sQTParameter doubles as the initialized marker; it is assigned only further down, so a
        // call that threw before that point can be retried, while any call after a completed one
        // throws.
        if (sQTParameter != null) {
            throw new IllegalArgumentException("题型组件配置文件重复初始化!!!");
        }
        LogUtils.registerLogClass(QTLogUtils.class.getName());

        //初始化富文本
        PowerTextCore.INSTANCE.init(context);

        //SAFE context
        sContext = context.getApplicationContext();

        //初始化 汉王配置文件
        initHWConfig(context);
        //创建全局唯一的QTParameter对象
        sQTParameter = new QTParameter();
        // 按应用包名设置是否忽略半对
        String packageName = context.getPackageName();
        // Only the two brush-question packages ignore half-right; the cloud-work packages and any
        // other package fall to the default branch and keep it off.
        switch (packageName) {
            case BRUSH_QUESTION_STUDENT:
            case BRUSH_QUESTION_TEACHER:
                setIgnoreHalfRight(true);
                break;
            case CLOUD_WORK_TEACHER:
            case CLOUD_WORK_STUDENT:
            default:
                setIgnoreHalfRight(false);
                break;
        }
        // This preset and the half-right ones above must come after sQTParameter is created,
        // because every delegating setter is a no-op while it is null.
        setStemNoWritable(false);
        //激活识别引擎
        int err = -1;
        if (initEngine) {
            err = activateRecognitionEngine();
        }

        return err;
    }

    /**
     * 初始化识别引擎
     *
     * @return
     */
    private static int activateRecognitionEngine() {
        int err = -1;

        //初始化并启用一个识别引擎实例
        RecognitionEditor editor = RecognitionEngine.authEngine(sContext)
                .createEditor(sContext);

        // 根据创建Editor返回结果设置识别引擎是否不可用
        RecognitionUtils.setRecognitionEditor(editor);
        // The editor is handed to RecognitionUtils even when null, and only a null editor turns
        // the result into ERROR_ACTIVATE_RECOGNITION_ENGINE.
        if (editor == null) {
            err = ERROR_ACTIVATE_RECOGNITION_ENGINE;
        }

        return err;
    }

    /**
     * 设置答案类型：是否分段答题
     *
     * @param multiSubsectionAnswerType TRUE，分段答题
     */
    public static void setMultiSubsectionAnswerType(boolean multiSubsectionAnswerType) {
        // Like the other delegating setters, this does nothing before init, so the value is lost
        // rather than kept for later.
        if (null != sQTParameter) {
            sQTParameter.setMultiSubsectionAnswerType(multiSubsectionAnswerType);
        }
    }

    /**
     * 是否分段答题
     *
     * @return TRUE，分段答题
     */
    public static boolean isMultiSubsectionAnswerType() {
        // Before init the null check short-circuits and false is reported; the other boolean
        // getters below behave the same way.
        return (null != sQTParameter) && sQTParameter.isMultiSubsectionAnswerType();
    }

    /**
     * 设置题干手写背景的透明度
     *
     * @param alpha
     */
    public static void setStemHwBgAlpha(float alpha) {
        if (null != sQTParameter) {
            sQTParameter.setStemHwBgAlpha(alpha);
        }
    }

    /**
     * 获取题干手写背景的透明度
     *
     * @return
     */
    public static float getStemHwBgAlpha() {
        // Before init the alpha falls back to 0.5f.
        return null == sQTParameter ? 0.5f : sQTParameter.getStemHwBgAlpha();
    }

    /**
     * 设置题干手写是否不可写。
     *
     * @param stemNoWritable TRUE，题干整题不可写
     */
    public static void setStemNoWritable(boolean stemNoWritable) {
        if (null != sQTParameter) {
            sQTParameter.setStemNoWritable(stemNoWritable);
        }
    }

    /**
     * 获取是否题干整题不可写标志
     *
     * @return
     */
    public static boolean isStemNoWritable() {
        return (null != sQTParameter) && sQTParameter.isStemNoWritable();
    }

    /**
     * 设置答案是否忽略半对，为ture则只显示正确或错误，
     * 无半对选项，反之则显示半对选项
     *
     * @param ignoreHalfRight
     */
    public static void setIgnoreHalfRight(boolean ignoreHalfRight) {
        if (null != sQTParameter) {
            sQTParameter.setIgnoreHalfRight(ignoreHalfRight);
        }
    }

    /**
     * 是否忽略半对批改， 无需把半对显示出来
     *
     * @return
     */
    public static boolean isIgnoreHalfRight() {
        return (null != sQTParameter) && sQTParameter.isIgnoreHalfRight();
    }

    /**
     * 获取题型正误显示的显示位置
     *
     * @return
     */
    public static int getCorrectProofreadGravity() {
        // Before init the position is END|TOP, the same value setCorrectProofreadLayoutTopRight
        // stores.
        return null == sQTParameter
                ? (Gravity.END | Gravity.TOP)
                : sQTParameter.getCorrectProofreadGravity();
    }

    /**
     * 把题型批改结果的显示状态设置为右上角
     */
    public static void setCorrectProofreadLayoutTopRight() {
        if (null != sQTParameter) {
            sQTParameter.setCorrectProofreadGravity(Gravity.END | Gravity.TOP);
        }
    }

    /**
     * Stores END|BOTTOM, the counterpart of the top-right setter; no effect before init.
     */
    public static void setCorrectProofreadLayoutBottomRight() {
        if (null != sQTParameter) {
            sQTParameter.setCorrectProofreadGravity(Gravity.END | Gravity.BOTTOM);
        }
    }

    /**
     * 获取默认键盘方式
     *
     * @return
     */
    public static int getDefKeyboardType() {
        // Kept outside QTParameter, so it can be read and changed before init; it starts at 2.
        return sDefKeyboardType;
    }

    /**
     * 设置默认键盘方式（自由笔记=1，教学笔记=2）
     */
    public static void setDefKeyboardType(int sDefKeyboardType) {
        QTConfiguration.sDefKeyboardType = sDefKeyboardType;
    }

    /**
     * 获取联想词开关,默认为false
     *
     * @return
     */
    public static boolean isSuggestionEnable() {
        // Stored in its own static field, so it works before init and starts as false.
        return sSuggestionEnable;
    }

    /**
     * 设置联想词开关,默认为false
     */
    public static void setSuggestionEnable(boolean mSuggestionEnable) {
        QTConfiguration.sSuggestionEnable = mSuggestionEnable;
    }

    /**
     * 设置是否开启富文本超速排版设置项
     *
     * @param v
     */
    public static void setOpenHyperTranslate(boolean v) {
        if (null != sQTParameter) {
            sQTParameter.setOpenHyperTranslate(v);
        }
    }

    /**
     * 是否开启富文本超速排版设置项
     *
     * @return
     */
    public static boolean isOpenHyperTranslate() {
        return (null != sQTParameter) && sQTParameter.isOpenHyperTranslate();
    }

    /**
     * 设置答案批改提示类型，详见 #AnswerProofreadHint
     *
     * @param type
     */
    public static void setAnswerHintProofreadType(int type) {
        if (null != sQTParameter) {
            sQTParameter.setAnswerHintProofreadType(type);
        }
    }

    /**
     * 获取答案批改提示类型
     *
     * @return 详见 #AnswerProofreadHint
     */
    public static int getAnswerHintProofreadType() {
        // Before init the hint type falls back to 3.
        return (null != sQTParameter)
                ? sQTParameter.getAnswerHintProofreadType()
                : 3;
    }

    /**
     * 是否输入答案书写模式
     *
     * @return
     */
    public static boolean isInputWriteWriteMode() {
        return (null != sQTParameter) && sQTParameter.isInputWriteWriteMode();
    }

    /**
     * 是否输入答案拍照模式
     *
     * @return
     */
    public static boolean isInputWritePhotoMode() {
        return (null != sQTParameter) && sQTParameter.isInputWritePhotoMode();
    }

    /**
     * 是否答题书写模式或拍照模式
     *
     * @return
     */
    public static boolean isInputWriteWriteOrPhotoMode() {
        return (null != sQTParameter) && sQTParameter.isInputWriteWriteOrPhotoMode();
    }

    /**
     * 获得答案输入模式-书写或拍照
     *
     * @return 答案输入模式
     */
    public static int getInputWriteAnswerMode() {
        // Before init the answer mode falls back to 1.
        return (null == sQTParameter)
                ? 1
                : sQTParameter.getInputWriteAnswerMode();
    }

    /**
     * 设置 书写答案的方式：书写或拍照
     *
     * @param answerMode 答案输入模式
     */
    public static void setInputWriteAnswerMode(int answerMode) {
        if (null != sQTParameter) {
            sQTParameter.setInputWriteAnswerMode(answerMode);
        }
    }

    /**
     * 获取密度，适配新的笔记密度
     *
     * @return
     */
    public static float density() {
        // Uses the adaptation ratio for notes flagged as created by the new version, otherwise the
        // device density scale.
        return TextViewAdaptationUtil.isNoteCreatedNewVersion()
                ? TextViewAdaptationUtil.getAdaptationRadio()
                : DensityUtil.getDensityScale();
    }

    /**
     * 題型是否顯示溯源入口，默认不显示
     */
    public static boolean isShowQuestionSrc() {
        return (null != sQTParameter) && sQTParameter.isShowQuestionSrc();
    }

    /**
     * 題型是否顯示溯源入口
     */
    public static void setShowQuestionSrc(boolean showQuestionSrc) {
        if (null != sQTParameter) {
            sQTParameter.setShowQuestionSrc(showQuestionSrc);
        }
    }

    private static void initHWConfig(Context context) {
    }


    /**
     * 获取场景工厂
     *
     * @return
     */
    public static QTSceneFactory getSceneFactory() {
        // Created when the class loads, so every caller shares the same instance.
        return sSceneFactory;
    }

    /**
     * 获取旧场景工厂 （用于过渡）
     *
     * @return
     */
    public static QTOldSceneFactory getOldSceneFactory() {
        // Double-checked lazy creation: the volatile field plus the second null check under the
        // class lock let concurrent first callers end up with one shared QTOldSceneFactory.
        if (null == sOldSceneFactory) {
            synchronized (QTConfiguration.class) {
                if (null == sOldSceneFactory) {
                    sOldSceneFactory = new QTOldSceneFactory();
                }
            }
        }
        return sOldSceneFactory;
    }
}
