/*
 * Extension properties on Activity that look up activity_rank's views by id on every read, with no
 * caching. The user's own row fields resolve ll_mine first and then search only its subtree. Ids
 * shared with the list rows therefore resolve inside the user's row rather than in whichever
 * rcv_rank row the tree walk reaches first.
 */
package kotlinx.android.synthetic.main.activity_rank

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xh.daily.R

/*
 * Views of layout activity_rank, looked up by id on the Activity that shows it. The user's own
 * row (tv_num ... tv_accuracy) is looked up inside ll_mine, because the list rows of rcv_rank
 * (item_rank) carry the same ids.
 */
val Activity.btn_back: View get() = findViewById(R.id.btn_back)
val Activity.tv_subject: TextView get() = findViewById(R.id.tv_subject)
val Activity.rcv_rank: RecyclerView get() = findViewById(R.id.rcv_rank)
val Activity.ll_mine: View get() = findViewById(R.id.ll_mine)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.tv_rank: TextView get() = findViewById(R.id.tv_rank)
val Activity.tv_hot: TextView get() = findViewById(R.id.tv_hot)
val Activity.tv_change: TextView get() = findViewById(R.id.tv_change)
val Activity.tv_lastmoth: TextView get() = findViewById(R.id.tv_lastmoth)
/**
 * Each of these reads does two lookups: ll_mine from the window, then the id inside it. If ll_mine
 * is absent, the first lookup fails before the inner one runs.
 */
val Activity.tv_num: TextView get() = ll_mine.findViewById(R.id.tv_num)
val Activity.iv_medal: ImageView get() = ll_mine.findViewById(R.id.iv_medal)
val Activity.tv_name: TextView get() = ll_mine.findViewById(R.id.tv_name)
val Activity.tv_grade: TextView get() = ll_mine.findViewById(R.id.tv_grade)
val Activity.tv_streak: TextView get() = ll_mine.findViewById(R.id.tv_streak)
val Activity.tv_score: TextView get() = ll_mine.findViewById(R.id.tv_score)
val Activity.tv_accuracy: TextView get() = ll_mine.findViewById(R.id.tv_accuracy)
