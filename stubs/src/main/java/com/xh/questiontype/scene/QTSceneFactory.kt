// Stand-in for the question-type library's QTSceneFactory: picks the scene for a question.
package com.xh.questiontype.scene

import com.xh.questiontype.bean.QTQuestion

open class QTSceneFactory {
    @Suppress("UNCHECKED_CAST")
    open fun <S : QTBaseScene?> initDoingScene(qtQuestion: QTQuestion): S = QTDefaultScene() as S

    /** The doing scene for scene type 1; otherwise the default scene (self-marking or review). */
    fun createScene(question: QTQuestion): QTBaseScene =
        if (question.sceneType == 1) initDoingScene<QTBaseScene>(question) else QTDefaultScene()
}
