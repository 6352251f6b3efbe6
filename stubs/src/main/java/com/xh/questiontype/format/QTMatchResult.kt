// Stand-in for the question-type library's QTMatchResult: start/end of a match, -1 when none.
package com.xh.questiontype.format

class QTMatchResult {
    var start = -1
    var end = -1
}
