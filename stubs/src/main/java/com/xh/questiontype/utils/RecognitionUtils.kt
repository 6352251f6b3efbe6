// Stand-in for the question-type library's RecognitionUtils: holder of the shared recognition editor.
package com.xh.questiontype.utils

import com.xh.recognition.RecognitionEditor

object RecognitionUtils {
    @JvmStatic
    var recognitionEditor: RecognitionEditor? = null
}
