/*
 * Ties the exercise view interface to the shared base presenter; the class declares no members of
 * its own, so all behavior comes from the base.
 */
package com.xh.daily.ui.presenter

import com.xh.daily.baseview.BasePresenter
import com.xh.daily.ui.IExerciseView

class ExercisePresenter : BasePresenter<IExerciseView>() {

    //TODO 这边定义功能来处理，Model处理数据，Presenter处理好数据后将结果返回给view,view需要哪些数据到presenter里面去找这边数据，不要乱的
}
