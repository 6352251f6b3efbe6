// Stand-in for the question-type library's QTRichTextUtils: patterns for <img> attributes.
package com.xh.questiontype.utils

import java.util.regex.Pattern

object QTRichTextUtils {
    /** Matches e.g. ` width="600"`; callers trim, drop the 6-char name and read the quoted value. */
    @JvmField
    val PATTERN_IMG_WIDTH: Pattern = Pattern.compile("\\swidth\\s*=\\s*[\"'][^\"']*[\"']")

    @JvmField
    val PATTERN_IMG_HEIGHT: Pattern = Pattern.compile("\\sheight\\s*=\\s*[\"'][^\"']*[\"']")

    @JvmField
    val PATTERN_IMG_STYLE: Pattern = Pattern.compile("\\sstyle\\s*=\\s*[\"'][^\"']*[\"']")

    /** group(1) is the text between single or double quotes. */
    @JvmField
    val PATTERN_TEXT: Pattern = Pattern.compile("[\"']([^\"']*)[\"']")
}
