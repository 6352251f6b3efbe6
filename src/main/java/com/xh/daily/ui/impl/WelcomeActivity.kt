/*
 * Shows a three-column grid of subjects and opens MainActivity for whichever one is tapped. About
 * 300 ms after initView, checkPermission confirms read-storage access, then
 * workAfterFilePermission asks the presenter to start its micro service. The showBadgeState
 * callback hands the subject list to the lazily built Adapter. Each Holder binds one row and sends
 * clicks back through the adapter's block to toNext.
 */
package com.xh.daily.ui.impl

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.xh.daily.DailyDrillApplication
import com.xh.daily.R
import com.xh.daily.base.AppConfigUtil
import com.xh.daily.baseview.BaseActivity
import com.xh.daily.bean.SubjectBadgeItem
import com.xh.daily.ui.IWelcomeView
import com.xh.daily.ui.presenter.WelcomePresenter
import com.xh.daily.utils.toast
import com.xh.dict.common.IPermissionCallBack
import com.xh.dict.common.PermissionHelper
import com.xh.dict.common.wrapper.shakeClickNoMsg
import com.xh.questiontype.ext.ViewExt
import com.xh.xhcore.common.util.MMKVUtil
import com.xh.xhcore.common.util.XhPermissionUtil

class WelcomeActivity : BaseActivity<IWelcomeView, WelcomePresenter>(), IWelcomeView {

    /**
     * Stores no selection state; block is the click handler the activity supplies.
     */
    class Adapter(var context: Activity, var block: (SubjectBadgeItem) -> Unit) :
        RecyclerView.Adapter<Adapter.Holder>() {
        private var list: List<SubjectBadgeItem> = ArrayList()

        fun setDatas(list: List<SubjectBadgeItem>) {
            this.list = list
            // There is no diffing, so every visible row is rebound after each replacement.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Adapter.Holder {
            return Holder(
                LayoutInflater.from(context).inflate(R.layout.item_subject, parent, false), context
            )
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.setData(list[position]) {
                block(it)
            }
        }

        override fun getItemCount(): Int = list.size

        inner class Holder(itemView: View, var context: Context) :
            RecyclerView.ViewHolder(itemView) {
            private val icon = itemView.findViewById<ImageView>(R.id.icon)
            private val tv_content = itemView.findViewById<TextView>(R.id.tv_content)
            private val tv_icon = itemView.findViewById<TextView>(R.id.tv_icon)

            /**
             * Every field is rebound because holders are recycled. A null badgeCount counts as 0,
             * so the badge is hidden.
             */
            fun setData(item: SubjectBadgeItem, block: (SubjectBadgeItem) -> Unit) {
                tv_content.text = item.subjectName
                with(ViewExt) {
                    if ((item.badgeCount ?: 0) > 0) {
                        tv_icon.visible()
                    } else {
                        tv_icon.gone()
                    }
                }
                // A null or empty iconUrl means no remote icon. Clearing Glide first stops a
                // pending load from the holder's previous item from overwriting the fallback.
                if (item.iconUrl.isNullOrEmpty()) {
                    // Fall back to the built-in icon for known subject ids, none for others
                    Glide.with(itemView.context).clear(icon)
                    when (item.subject) {
                        1 -> icon.setImageResource(R.mipmap.ic_chinese)
                        2 -> icon.setImageResource(R.mipmap.ic_math)
                        3 -> icon.setImageResource(R.mipmap.ic_english)
                        7 -> icon.setImageResource(R.mipmap.ic_physics)
                        8 -> icon.setImageResource(R.mipmap.ic_chemistry)
                        9 -> icon.setImageResource(R.mipmap.ic_biology)
                        else -> icon.setImageDrawable(null)
                    }
                } else {
                    // Any exception thrown while starting the load is discarded, and the view
                    // keeps whatever it showed before.
                    runCatching {
                        Glide.with(itemView.context).load(item.iconUrl).into(icon)
                    }
                }

                // The listener is reset on every bind so the click reports this row's item, not an
                // earlier one.
                itemView.shakeClickNoMsg {
                    block(item)
                }
            }

        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_welcome
    override fun initPresenter(): WelcomePresenter {
        return WelcomePresenter()
    }

    private val adapter: Adapter by lazy {
        // A null subject falls back to 2, the same id the holder draws with the math icon.
        Adapter(this) { toNext(it.subject ?: 2) }
    }

    override fun initView() {
        findViewById<ImageView>(R.id.btn_back).shakeClickNoMsg {
            onBackPressed()
        }//返回箭头

        // The second argument is the number of items shown per row.
        val layoutManager = GridLayoutManager(this, 3);// 第二个参数是每行展示的数目
        findViewById<RecyclerView>(R.id.rv_subjects).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_subjects).setHasFixedSize(true)
        // With no item animator, a full reload redraws the grid without change animations.
        findViewById<RecyclerView>(R.id.rv_subjects).itemAnimator = null

        findViewById<RecyclerView>(R.id.rv_subjects).adapter = adapter

        // The 300 ms delay runs the permission check after the screen is laid out; posting to
        // btn_back keeps it on the main thread.
        findViewById<ImageView>(R.id.btn_back).postDelayed({
            checkPermission()
        }, 300)
    }

    /**
     * MainActivity has to read the "SUBJECTID" key. This screen is not finished, so it stays on
     * the back stack.
     */
    fun toNext(subjectId: Int) {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("SUBJECTID", subjectId)
        startActivity(intent)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Leaving this screen with back exits the whole app, not just this activity.
        DailyDrillApplication.getApplication().exitApp()
    }

    override fun workAfterFilePermission() {
        presenter.startMicroService()
    }

    //读存储权限
    private fun checkPermission() {
        // If access is already granted, the MMKV initialization in onGranted is skipped.
        if (XhPermissionUtil.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            workAfterFilePermission()
        } else {
            PermissionHelper.checkFilePermission(this,
                object : IPermissionCallBack {
                    override fun onGranted() {
                        // The isInit flag keeps MMKV from being initialized twice.
                        if (!AppConfigUtil.isInit) {
                            AppConfigUtil.isInit = true
                            MMKVUtil.initMMKV()
                        }
                        workAfterFilePermission()
                    }
                })
        }
    }

    override fun showBadgeState(
        subjects: List<SubjectBadgeItem>?
    ) {
        //填充界面
        if (subjects.isNullOrEmpty()) {
            "未获取到科目信息".toast()
        } else {
            adapter.setDatas(subjects)
        }
    }
}
