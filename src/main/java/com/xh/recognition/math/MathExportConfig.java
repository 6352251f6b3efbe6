/*
 * Holds the settings LatexExporter reads when exporting: the directory for the LaTeX image, the
 * image's resolution, and whether to write the image at all. By default the image is written and
 * the resolution is -1, which leaves the engine's own setting in place.
 */
package com.xh.recognition.math;

/**
 * 导出配置
 */
public class MathExportConfig {
    /**
     * 外存图片目录
     */
    private String mLatexImgParentDir;
    /**
     * 图片分辨率  -1为不设置
     */
    private int mExportImgResolution = -1;
    /**
     * 导出LatexImg
     */
    private boolean exportLatexImg = true;

    public MathExportConfig(String latexImgParentDir) {
        mLatexImgParentDir = latexImgParentDir;
    }

    /**
     * Leaves image export on; use the three-argument form or setExportLatexImg to turn it off.
     */
    public MathExportConfig(String latexImgParentDir, int exportImgResolution) {
        this(latexImgParentDir);
        mExportImgResolution = exportImgResolution;
    }

    /**
     * Chains to the one-argument constructor for the directory, then overrides both defaults.
     */
    public MathExportConfig(String latexImgParentDir, int exportImgResolution, boolean exportLatexImg) {
        this(latexImgParentDir);
        mExportImgResolution = exportImgResolution;
        this.exportLatexImg = exportLatexImg;
    }

    public String getLatexImgParentDir() {
        return mLatexImgParentDir;
    }

    public void setLatexImgParentDir(String latexImgParentDir) {
        mLatexImgParentDir = latexImgParentDir;
    }

    public int getExportImgResolution() {
        return mExportImgResolution;
    }

    public void setExportImgResolution(int exportImgResolution) {
        mExportImgResolution = exportImgResolution;
    }

    public boolean isExportLatexImg() {
        return exportLatexImg;
    }

    public void setExportLatexImg(boolean exportLatexImg) {
        this.exportLatexImg = exportLatexImg;
    }

    @Override
    public String toString() {
        return "MathExportConfig{" +
                "mLatexImgParentDir='" + mLatexImgParentDir + '\'' +
                ", mExportImgResolution=" + mExportImgResolution +
                ", exportLatexImg=" + exportLatexImg +
                '}';
    }
}
