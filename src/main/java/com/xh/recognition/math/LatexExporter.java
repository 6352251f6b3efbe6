/*
 * Exports the editor's content as LaTeX text and, when the config asks for it, as a PNG image.
 * execute hands exportLatexTask to the caller's executor. That task waits for the editor to go
 * idle and then posts exportTask through a Handler. exportTask converts the content, writes the
 * image to a file with a free name, reports the path, and then exports LaTeX to the receiver. The
 * exporting flag is set in execute and cleared in exportTask's finally block, so calls made while
 * an export is pending do nothing.
 */
package com.xh.recognition.math;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.myscript.iink.ConversionState;
import com.myscript.iink.Editor;
import com.myscript.iink.MimeType;
import com.myscript.iink.ParameterSet;
import com.xh.recognition.myscript.ImageLoader;
import com.xh.recognition.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class LatexExporter {
    private static final String TAG = "LatexExporter";
    /**
     * True from execute until exportTask's finally block; while it is set, execute ignores new
     * requests.
     */
    private boolean exporting = false;
    private final Editor editor;
    private final ImagePainter mImagePainter = new ImagePainter();
    private final ImageLoader imageLoader;
    private IOutputReceiver receiver;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * this exporter, and exportTask runs there rather than on the executor.
     */
    private final Handler handler = new Handler();
    /**
     * Gives a timestamp accurate to the second for image file names; two exports in the same
     * second share a name until the index loop in exportTask separates them.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
    private MathExportConfig mMathExportConfig;


    public LatexExporter(Editor editor, Context context) {
        this.editor = editor;
        this.imageLoader = new ImageLoader(editor, context.getCacheDir());
    }

    /**
     * 执行导出
     *
     * @param executor             导出使用的线程池
     * @param mathExportConfig 配置
     * @param receiver             结果回调
     */
    public void execute(ExecutorService executor, MathExportConfig mathExportConfig, IOutputReceiver receiver) {
        // A call made while an export is in progress is dropped, and its receiver gets no callback
        // at all, not even onEnd.
        if (exporting) {
            return;
        }
        this.receiver = receiver;
        // With no editor the receiver is answered at once with null and the flag stays clear, so
        // later calls are not blocked.
        if (editor == null) {
            receiver.receive(null);
            return;
        }
        this.mMathExportConfig = mathExportConfig;
        exporting = true;
        executor.execute(exportLatexTask);
    }


    /**
     * task1 等待编辑器空闲后投递导出任务
     */
    private final Runnable exportLatexTask = new Runnable() {
        @Override
        public void run() {
            // Removing any exportTask still queued keeps at most one pending in the handler queue.
            handler.removeCallbacks(exportTask);
            mImagePainter.setImageLoader(imageLoader);
            // This blocks the executor thread, not the handler's thread, until the editor has
            // finished its pending work.
            editor.waitForIdle();
            handler.post(exportTask);
        }
    };

    /**
     * task2 真正导出
     */
    private final Runnable exportTask = new Runnable() {
        @Override
        public void run() {
            boolean imgReported = false;
            try {
                // An empty editor skips both exports, but the finally block still reports a null
                // image path and calls onEnd.
                if (!editor.isEmpty(null)) {
                    String latexImgFilePath = null;
                    if (mMathExportConfig != null && mMathExportConfig.isExportLatexImg()) {
                        //生成latex图片
                        String latexImgParentDir = mMathExportConfig.getLatexImgParentDir();
                        if (FileUtils.createOrExistsDir(latexImgParentDir)) {
                            String fileName = "myscript_latex_" + sdf.format(System.currentTimeMillis()) + ".png";
                            File file = new File(latexImgParentDir, fileName);
                            int index = 0;
                            // Adds (1), (2) and so on before the extension until the name is free:
                            // name.png, then name(1).png, then name(2).png.
                            while (file.exists()) {
                                index++;
                                file = new File(latexImgParentDir, fileName.replace(".png", "(" + index + ").png"));
                            }
                            editor.getSupportedExportMimeTypes(null);
                            ConversionState[] supportedTargetConversionStates = editor.getSupportedTargetConversionStates(null);
                            // Converts using the first target state offered; when none is offered,
                            // the content is exported as it is.
                            if (supportedTargetConversionStates.length > 0) {
                                editor.convert(null, supportedTargetConversionStates[0]);
                            }
                            ParameterSet parameterSet = editor.getEngine().createParameterSet();
                            int exportImgResolution = mMathExportConfig.getExportImgResolution();
                            // -1 is the config's marker for leaving the engine's resolution
                            // setting untouched.
                            if (exportImgResolution != -1) {
                                Log.i(TAG, "export.image-resolution = " + exportImgResolution);
                                parameterSet.setNumber("export.image-resolution", exportImgResolution);//分辨率
                            }
                            //导出
                            latexImgFilePath = file.getAbsolutePath();
                            // Draws with mImagePainter, whose image loader was attached in
                            // exportLatexTask.
                            editor.export_(editor.getRootBlock(), latexImgFilePath, MimeType.PNG, mImagePainter, parameterSet);
                        }
                    }
                    //结果回调
                    receiver.onExportLatexImg(latexImgFilePath);
                    imgReported = true;
                    //导出latex
                    editor.export_(null, receiver, MimeType.LATEX, mImagePainter);
                }else{
                    Log.w(TAG, "editor is empty!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including one in the image export, is reported as a null result
                // before the finally block's callbacks run.
                receiver.receive(null);
            } finally {
                //恢复状态
                exporting = false;
                // Null only when no path was reported above, so a reported image path is kept.
                if (!imgReported) {
                    receiver.onExportLatexImg(null);
                }
                // Every run of this task ends here, whether it succeeded, found the editor empty
                // or failed.
                receiver.onEnd();
            }
        }
    };


}
