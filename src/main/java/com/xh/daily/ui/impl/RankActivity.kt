/*
 * Shows a monthly leaderboard for one subject. The subject id and month come from the launching
 * intent and are stored on the presenter. A popup lets the user switch subject, and the first list
 * request is made 300 ms after setup. showData, the IRankView callback, fills a header with the
 * user's own row, hands the full list to the inner adapter and records where that row sits. A
 * scroll listener, and a post after each update, compare that index with the visible range so the
 * pinned ll_mine bar appears only while the user's own row is scrolled out of view.
 */
package com.xh.daily.ui.impl

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xh.daily.R
import com.xh.daily.baseview.BaseActivity
import com.xh.daily.dialog.SubjectPopup
import com.xh.daily.network.response.DailyDrillLeaderboardResponseDTO
import com.xh.daily.network.response.LeaderboardItemDTO
import com.xh.daily.ui.IRankView
import com.xh.daily.ui.presenter.RankPresenter
import com.xh.daily.util.SubjectUtil
import com.xh.dict.common.wrapper.shakeClickNoMsg
import com.xh.questiontype.ext.ViewExt.gone
import com.xh.questiontype.ext.ViewExt.visible
import com.xh.xhcore.common.util.DensityUtil
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.activity_rank.*

class RankActivity : BaseActivity<IRankView, RankPresenter>(), IRankView {
    // Intent extra keys: SUBJECT is read as an Int and MONTH as a String.
    companion object {
        const val SUBJECT = "SUBJECT"
        const val MONTH = "MONTH"
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_rank
    }

    override fun initPresenter(): RankPresenter {
        return RankPresenter()
    }

    override fun initView() {
        btn_back.shakeClickNoMsg {
            finish()
        }

        // A missing extra keeps the value the presenter already holds, so the presenter's defaults
        // apply.
        presenter.subjectId = intent.getIntExtra(SUBJECT,presenter.subjectId)
        presenter.currentMonth = intent.getStringExtra(MONTH) ?: presenter.currentMonth

        tv_subject.text = SubjectUtil.getSubjectName(presenter.subjectId)
        // tv_subject stays selected while the popup is open, and the dismiss listener clears it.
        tv_subject.shakeClickNoMsg {
            tv_subject.isSelected = true
            SubjectPopup(this@RankActivity).also {
                // Picking the subject already shown only closes the popup, while a different one
                // updates the label and reloads the list.
                it.block = {sub->
                    it.dismiss()
                    if(presenter.subjectId != sub.id){
                        presenter.subjectId = sub.id
                        tv_subject.text = sub.name
                        presenter.getRankList()
                    }
                }
                it.setOnDismissListener {
                    tv_subject.isSelected = false
                }
            }.show(it)
        }

        // Posting delays the first load by 300 ms, so it runs after the rest of initView,
        // including the adapter setup below, has finished.
        btn_back.postDelayed({
            presenter.getRankList()
        },300)

        rcv_rank.layoutManager = LinearLayoutManager(this)
        rcv_rank.setHasFixedSize(true)
        // With no item animator, the full refreshes from setData redraw without animations.
        rcv_rank.itemAnimator = null
        rcv_rank.addItemDecoration(getItemDecoration(this))
        rcv_rank.adapter = adapter
        rcv_rank.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                (recyclerView.layoutManager as? LinearLayoutManager)?.run {
                    val begin = findFirstVisibleItemPosition()
                    val end = findLastVisibleItemPosition()
                    // For example, with mineIndex 25 and rows 0 to 9 visible, the bar is shown,
                    // and after scrolling to rows 20 to 30 it is hidden. A mineIndex of -1 keeps
                    // it hidden.
                    if( -1 != mineIndex && (begin>mineIndex || mineIndex>end) ){
                        ll_mine.visible()
                    }else{
                        ll_mine.gone()
                    }
                }
            }
        })
    }

    // Position of the user's row in the current list, or -1 when there is no data or no flagged
    // row. Both visibility checks read it.
    private var mineIndex = -1

    // The colour is an ARGB string parsed by Color.parseColor, and size is in dp, converted to
    // pixels.
    fun  getItemDecoration(context: Context,size:Float = 1f,color:String = "#0D000000"): RecyclerView.ItemDecoration{
        return HorizontalDividerItemDecoration.Builder(context)
            .color(Color.parseColor(color))
            .size(DensityUtil.dp2px(size))
            .build()
    }

    // A null response or null fields show 0 or an empty string instead of failing.
    override fun showData(data: DailyDrillLeaderboardResponseDTO?) {
        tv_title.text = data?.boardTitle
        tv_rank.text = (data?.myRank ?: 0).toString()
        tv_hot.text = (data?.myStreakDays ?: 0).toString()
        tv_change.text = (data?.rankChange?:0).toString()
        tv_lastmoth.text = "上月" + (data?.lastMonthRank?:0) + "名"
        // The user's row is the first item with isMe true, so if several are flagged only the
        // first counts.
        val mine = data?.list?.firstOrNull {
            true == it.isMe
        }
        // When no row is flagged, mine is null, no item equals it, and the index stays -1.
        mineIndex = data?.list?.indexOfFirst {
            mine == it
        }?:-1
        // Without an own row the rank is 0, which takes the plain-number branch and shows "0".
        val rank = (mine?.rank ?: 0)
        tv_num.text = rank.toString()
        if(1== rank) {
            tv_num .gone()
            iv_medal.visible()
            iv_medal.setImageResource(R.mipmap.ic_rank_first)
        }else if(2 == rank){
            tv_num .gone()
            iv_medal.visible()
            iv_medal.setImageResource(R.mipmap.ic_rank_second)
        }else if(3 == rank){
            tv_num .gone()
            iv_medal.visible()
            iv_medal.setImageResource(R.mipmap.ic_rank_third)
        }else{
            tv_num .visible()
            iv_medal.gone()
        }
        tv_name.text = mine?.studentName?:""
        tv_grade.text = mine?.className?:""
        tv_streak.text = (mine?.streakDays?:0).toString()
        tv_score.text = (mine?.points?:0).toString()
        tv_accuracy.text = mine?.accuracyRate?:""

        adapter.setData(data?.list?: ArrayList<LeaderboardItemDTO>())
        // Deferred with post so the layout manager can report positions for the new list. It
        // repeats the scroll listener's check, so the bar is right before any scrolling happens.
        rcv_rank.post {
            (rcv_rank.layoutManager as? LinearLayoutManager)?.run {
                val begin = findFirstVisibleItemPosition()
                val end = findLastVisibleItemPosition()
                if( -1 != mineIndex && (begin>mineIndex || mineIndex>end) ){
                    ll_mine.visible()
                }else{
                    ll_mine.gone()
                }
            }
        }
    }

    // Created during construction, so it exists before initView attaches it to rcv_rank.
    private val adapter = Adapter()
    private class Adapter : RecyclerView.Adapter<Adapter.Holder>(){
        private var ranks : List<LeaderboardItemDTO> = ArrayList()
        // Stores the given list itself and redraws every row.
        fun setData(ranks : List<LeaderboardItemDTO>){
            this.ranks =ranks
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_rank,parent,false))
        }

        override fun getItemCount(): Int {
            return ranks.size
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.setData(ranks.get(position))
        }

        inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView){

            /**
             * Rows are recycled, so each bind sets the number, the medal visibility and the
             * background on every path. Otherwise a reused row would keep a medal or highlight
             * from its previous item.
             */
            fun setData(data:LeaderboardItemDTO){
                val rank = data.rank ?: 0
                val tvNum = itemView.findViewById<TextView>(R.id.tv_num)
                val ivMedal = itemView.findViewById<ImageView>(R.id.iv_medal)
                tvNum.text = rank.toString()
                itemView.findViewById<TextView>(R.id.tv_name).text = data.studentName?:""
                itemView.findViewById<TextView>(R.id.tv_grade).text = data.className?:""
                itemView.findViewById<TextView>(R.id.tv_streak).text = (data.streakDays?:0).toString()
                itemView.findViewById<TextView>(R.id.tv_score).text = (data.points?:0).toString()
                itemView.findViewById<TextView>(R.id.tv_accuracy).text = data.accuracyRate?:""

                // Ranks 1 to 3 show a medal image instead of the number, the same rule the header
                // applies to the user's own rank.
                if(1== rank) {
                    tvNum .gone()
                    ivMedal.visible()
                    ivMedal.setImageResource(R.mipmap.ic_rank_first)
                }else if(2 == rank){
                    tvNum .gone()
                    ivMedal.visible()
                    ivMedal.setImageResource(R.mipmap.ic_rank_second)
                }else if(3 == rank){
                    tvNum .gone()
                    ivMedal.visible()
                    ivMedal.setImageResource(R.mipmap.ic_rank_third)
                }else{
                    tvNum .visible()
                    ivMedal.gone()
                }

                // The user's own row gets a highlighted background, and every other row is reset
                // to white.
                if(true == data.isMe){
                    itemView.setBackgroundResource(R.color.color_dbf6ff)
                }else{
                    itemView.setBackgroundResource(R.color.white)
                }
            }
        }
    }
}
