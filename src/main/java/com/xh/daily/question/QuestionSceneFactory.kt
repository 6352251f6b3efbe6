/*
 * Plugs this module's doing scene into the question-type scene factory.
 */
package com.xh.daily.question

import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.scene.QTBaseScene
import com.xh.questiontype.scene.QTSceneFactory

class QuestionSceneFactory : QTSceneFactory() {

    /**
     * Returns a new QuestionDoingScene for every question; S is erased, so a caller asking for an
     * incompatible scene type fails where it uses the result, not here.
     */
    override fun <S : QTBaseScene?>  initDoingScene(qtQuestion: QTQuestion): S {
        return QuestionDoingScene() as S
    }


}
