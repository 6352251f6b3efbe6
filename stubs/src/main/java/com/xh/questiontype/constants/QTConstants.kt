// Stand-in for the question-type library's QTConstants (pen colours).
package com.xh.questiontype.constants

object QTConstants {
    object PenColor {
        const val BLUE = 0xFF1E6FFF.toInt()
    }
}
