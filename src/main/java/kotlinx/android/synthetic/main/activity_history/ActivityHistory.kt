/*
 * Extension properties that look up the views of activity_history by id on whichever Activity
 * reads them. Nothing is cached: every read calls findViewById again and walks the current view
 * tree, so a read works only after the layout is set as content. The declared property type is the
 * cast target of each lookup. A view of another class under that id throws ClassCastException at
 * the read. A missing id fails the null check Kotlin puts on the non-null return. Several names
 * also exist in the activity_rank package, so a file can import only one package's version
 * unqualified.
 */
package kotlinx.android.synthetic.main.activity_history

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xh.daily.R
import com.xh.daily.view.TopicTrainingDoQuestionView

/*
 * Views of layout activity_history, looked up by id on the Activity that shows it.
 */
val Activity.btn_back: View get() = findViewById(R.id.btn_back)
val Activity.fl_details: View get() = findViewById(R.id.fl_details)
val Activity.tv_subject: TextView get() = findViewById(R.id.tv_subject)
val Activity.rv_month: RecyclerView get() = findViewById(R.id.rv_month)
val Activity.iv_last: View get() = findViewById(R.id.iv_last)
val Activity.iv_next: View get() = findViewById(R.id.iv_next)
val Activity.rl_hide: View get() = findViewById(R.id.rl_hide)
val Activity.iv_hide: View get() = findViewById(R.id.iv_hide)
val Activity.root_topic_training: View get() = findViewById(R.id.root_topic_training)
val Activity.ll_rank: View get() = findViewById(R.id.ll_rank)
/**
 * Typed as LinearLayout, not View, so callers can add or remove the result rows without a cast.
 */
val Activity.ll_result: LinearLayout get() = findViewById(R.id.ll_result)
val Activity.rcv_tasks: RecyclerView get() = findViewById(R.id.rcv_tasks)
val Activity.rcv_questions: RecyclerView get() = findViewById(R.id.rcv_questions)
val Activity.rcv_results: RecyclerView get() = findViewById(R.id.rcv_results)
val Activity.tv_month: TextView get() = findViewById(R.id.tv_month)
val Activity.tv_done: TextView get() = findViewById(R.id.tv_done)
val Activity.tv_total: TextView get() = findViewById(R.id.tv_total)
val Activity.tv_correctRate: TextView get() = findViewById(R.id.tv_correctRate)
val Activity.tv_correct_state: TextView get() = findViewById(R.id.tv_correct_state)
val Activity.tv_rank: TextView get() = findViewById(R.id.tv_rank)
val Activity.tv_hot: TextView get() = findViewById(R.id.tv_hot)
val Activity.tv_weeklyWrong: TextView get() = findViewById(R.id.tv_weeklyWrong)
val Activity.tv_weeklyWrongChange: TextView get() = findViewById(R.id.tv_weeklyWrongChange)
val Activity.iv_state: ImageView get() = findViewById(R.id.iv_state)
val Activity.ll_empty: View get() = findViewById(R.id.ll_empty)
val Activity.ll_details: View get() = findViewById(R.id.ll_details)
val Activity.tv_date: TextView get() = findViewById(R.id.tv_date)
val Activity.tv_catalog_name: TextView get() = findViewById(R.id.tv_catalog_name)
val Activity.tv_suggestion: TextView get() = findViewById(R.id.tv_suggestion)
val Activity.tv_redo: TextView get() = findViewById(R.id.tv_redo)
/**
 * The custom view class is the cast target here, so this id must stay on a
 * TopicTrainingDoQuestionView in the layout, or every read throws.
 */
val Activity.topic_training_question_view: TopicTrainingDoQuestionView get() = findViewById(R.id.topic_training_question_view)
val Activity.layout_question_container: View get() = findViewById(R.id.layout_question_container)
val Activity.ll_lock: LinearLayout get() = findViewById(R.id.ll_lock)
val Activity.tv_seek: View get() = findViewById(R.id.tv_seek)
val Activity.ll_next: LinearLayout get() = findViewById(R.id.ll_next)
val Activity.tv_next: TextView get() = findViewById(R.id.tv_next)
