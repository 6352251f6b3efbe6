/*
 * Full-screen player for a lecture file: a path ending in .mp4 (any case) plays through
 * ExoPlayerController on a zoomable texture view, and any other path is unzipped as a .cwp course
 * and handed to the controller of PlayerView. Both routes end in initCourse, whose prepare
 * callback sets the seek bar range and starts playback, and progress callbacks then update two
 * mirrored sets of seek bars and time labels. The fields needHide and time form a shared auto-hide
 * timer: taps, touches and seeks re-arm it, and onProgressChange hides the controls once playback
 * reaches time. Playback progress is merged into an optional JSON payload that onDestroy reports.
 */
package com.xh.daily.player

import android.graphics.Color
import android.graphics.SurfaceTexture
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alexvasilkov.gestures.GestureController
import com.alexvasilkov.gestures.views.GestureFrameLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xh.android.exoplayer2.ui.BaseSurfaceTextureListener
import com.xh.android.exoplayer2.ui.PlayerTextureView
import com.xh.daily.R
import com.xh.daily.util.OnClickHelper
import com.xh.daily.util.WindowUtil
import com.xh.daily.utils.toast
import com.xh.dict.common.wrapper.isUrl
import com.xh.player.base.IPlayerPrepareListener
import com.xh.player.base.IPlayerProgressChangeListener
import com.xh.player.presenter.IPlayerController
import com.xh.player.presenter.PlayerView
import com.xh.player.util.UnZipCwpUtil
import com.xh.questiontype.ext.ViewExt
import com.xh.xhcore.common.statistic.DataCollectionUtil
import com.xh.xhcore.common.util.XHSPUtil
import com.xuehai.provider.core.font.FontProvider
import com.xuehai.provider.core.font.FontType
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class PlayerActivity : AppCompatActivity(), IPlayerProgressChangeListener, View.OnClickListener {

    private lateinit var playLectureKey: String
    private lateinit var path: String
    private lateinit var speedView: View
    /**
     * True while playback is stopped by the user or by completion. onPause does not set it, so
     * onResume can tell whether to continue.
     */
    private var pause = true
    /**
     * Together with time this is the auto-hide timer: when true, the controls hide once progress
     * reaches time (milliseconds of media).
     */
    private var needHide = true
    private var time = 3000
    private var speed = 1f
    private var buryJson: JSONObject? = null
    private var PLAY_BURY_EVENT_TYPE: Int = 2010
    private var isFirstPlay = false
    /**
     * Limits the automatic reload after a load error to a single attempt per activity.
     */
    private var errorRetried = false
    private var KEY_PLAY_PROGRESS: String = "playProgress"
    private var playerController: IPlayerController? = null

    //是否支持拖动播放倍速
    private var supportDragSpeed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DataCollectionUtil.setBury(0, "播放器启动")
        setContentView(R.layout.activity_player)
        initWindow()
        playLectureKey = intent?.getStringExtra("play_lecture_key") ?: ""
        supportDragSpeed = intent?.getBooleanExtra("supportDragSpeed", false) ?: false
        path = intent?.getStringExtra("path") ?: ""
        val data = intent?.getStringExtra("play_bury_extras") ?: ""
        parseExtraBuryData(data)

        //初始化播放倍速的显示
        if (!TextUtils.isEmpty(playLectureKey)) {
            // The stored flag defaults to true, so a key never saved counts as a first play.
            isFirstPlay = XHSPUtil.get(playLectureKey, true) as Boolean
        }
        // With drag speed support the params panel is always shown. Otherwise a first play shows
        // params1 until onPlayComplete switches it back.
        if (supportDragSpeed) {
            findViewById<RelativeLayout>(R.id.params).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.params1).visibility = View.GONE
        } else {
            if (isFirstPlay) {
                findViewById<RelativeLayout>(R.id.params).visibility = View.GONE
                findViewById<LinearLayout>(R.id.params1).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.params).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.params1).visibility = View.GONE
            }
        }
        findViewById<LinearLayout>(R.id.parents).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.back).visibility = View.VISIBLE
        val lp: WindowManager.LayoutParams = window.attributes
        // Clears FLAG_FULLSCREEN so the status bar shows while the controls are visible. The hide
        // paths set this flag again.
        lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
        window.attributes = lp
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        // Any exception while setting up either player finishes the activity and returns early, so
        // none of the listeners below are attached.
        try {
            if (videoPlayerMode()) {
                ViewExt.gone(findViewById<PlayerView>(R.id.player_view))
                ViewExt.visible(findViewById<GestureFrameLayout>(R.id.parent_player_texture))
                // OkHttp is only turned on when the path is a URL rather than a local file.
                playerController = ExoPlayerController(this).apply {
                    setUseOkHttp(path.isUrl())
                }
                (playerController as? ExoPlayerController)?.setErrorListener {
                    // On the first load error the same path is initialised once more; later errors
                    // only show the toast.
                    if (!errorRetried) {
                        errorRetried = true
                        playerController?.initCourse(path)
                    }
                    "加载异常".toast()
                }
                findViewById<PlayerTextureView>(R.id.player_texture_view).apply {
                    surfaceTextureListener = object : BaseSurfaceTextureListener() {
                        // The controller gets a Surface wrapping the texture only once the texture
                        // exists, so video frames have nowhere to draw before this callback.
                        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                            (playerController as? ExoPlayerController)?.setSurface(Surface(surface))
                        }
                    }
                }
                // Single taps on the zoomable layout toggle the controls through the same listener
                // that is also given to the controller below. The listener is a property, so it is
                // already built before onCreate runs.
                findViewById<GestureFrameLayout>(R.id.parent_player_texture).controller.setOnGesturesListener(
                    gestureListener
                )
            } else {
                ViewExt.visible(findViewById<PlayerView>(R.id.player_view))
                ViewExt.gone(findViewById<GestureFrameLayout>(R.id.parent_player_texture))
                playerController = findViewById<PlayerView>(R.id.player_view).playerController
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "初始化失败，请联系运营人员", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        playerController?.setPlayerProgressChangeCallBack(this)
        playerController?.setOnGestureListener(gestureListener)

        val font = FontProvider.getTypeface(FontType.DIN_BOLD)
        findViewById<TextView>(R.id.one).typeface = font
        findViewById<TextView>(R.id.two).typeface = font
        findViewById<TextView>(R.id.three).typeface = font
        findViewById<TextView>(R.id.four).typeface = font
        findViewById<TextView>(R.id.five).typeface = font

        // speedView starts on the 1x button, which matches the speed of 1f above.
        speedView = findViewById(R.id.one)
        findViewById<TextView>(R.id.one).isSelected = true
        findViewById<TextView>(R.id.one).setOnClickListener(this)
        findViewById<TextView>(R.id.two).setOnClickListener(this)
        findViewById<TextView>(R.id.three).setOnClickListener(this)
        findViewById<TextView>(R.id.four).setOnClickListener(this)
        findViewById<TextView>(R.id.five).setOnClickListener(this)
        // A finger held on the panel stops auto-hide. On release the timer is re-armed for 3
        // seconds of real time, which at speed s is 3000*s ms of media. For example, progress
        // 10000 at 1.5x gives time 14500. It is only re-armed when more than that much media
        // remains (max 60000 at 2x needs progress below 54000).
        findViewById<RelativeLayout>(R.id.params).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                needHide = false
            } else if (event.action == MotionEvent.ACTION_UP) {
                if (findViewById<SeekBar>(R.id.bar).max.toFloat() - (3000 * speed) > findViewById<SeekBar>(R.id.bar).progress) {
                    needHide = true
                    time = findViewById<SeekBar>(R.id.bar).progress + (3000 * speed).toInt()
                }
            }
            true
        }
        findViewById<LinearLayout>(R.id.params1).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                needHide = false
            } else if (event.action == MotionEvent.ACTION_UP) {
                if (findViewById<SeekBar>(R.id.bar).max.toFloat() - (3000 * speed) > findViewById<SeekBar>(R.id.bar).progress) {
                    needHide = true
                    time = findViewById<SeekBar>(R.id.bar).progress + (3000 * speed).toInt()
                }
            }
            true
        }

        playerController?.setPlayerPrepareCallBack(object : IPlayerPrepareListener {
            override fun onPrepareStart() {
            }

            override fun onPrepareComplete() {
                // The duration in milliseconds becomes the range of both bars, so bar progress and
                // player position use the same unit.
                val max = playerController?.duration ?: 0
                findViewById<SeekBar>(R.id.bar).max = max
                findViewById<SeekBar>(R.id.bar1).max = max
                // Playback restarts at 1x here, but the speed field and the selected speed button
                // are left as they are.
                playerController?.setSpeed(1.0f)
                playerController?.startPlayer()
                findViewById<ImageView>(R.id.listening_player_play_iv).setImageResource(R.mipmap.ic_stop)
                findViewById<ImageView>(R.id.listening_player_play_iv1).setImageResource(R.mipmap.ic_stop)
                // The duration is shown as mm:ss: 125000 ms gives d = 125, shown as "02:05".
                val d = max / 1000
                findViewById<TextView>(R.id.end).text = String.format("%02d:%02d", d / 60, d % 60)
                findViewById<TextView>(R.id.end1).text = String.format("%02d:%02d", d / 60, d % 60)
                pause = false
            }
        })

        if (videoPlayerMode()) {
            playerController?.initCourse(path)
        } else {
            // The archive is unpacked next to the source, into a folder named after the path with
            // ".cwp" removed. Playback only starts from the unzip callback, and an unzip error
            // leaves the screen without a course.
            UnZipCwpUtil.getInstance().unZip(path, path.replace(".cwp", ""), object : UnZipCwpUtil.UnZipCwpObserver() {
                override fun onUnZipCwpComplete(unzipPath: String) {
                    playerController?.initCourse(unzipPath)
                }

                override fun onUnZipCwpError() {
                }

                override fun onUnZipCwpProcess(percent: Int) {

                }

            })
        }

        findViewById<ImageView>(R.id.listening_player_play_iv).setOnClickListener(this)
        findViewById<ImageView>(R.id.listening_player_play_iv1).setOnClickListener(this)
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        //bar1 只用于显示进度，不响应触摸
        findViewById<SeekBar>(R.id.bar1).setOnTouchListener { _, _ ->
            true
        }
        findViewById<SeekBar>(R.id.bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            // Playback is paused while the thumb is dragged and auto-hide stays off until release.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                needHide = false
                playerController?.pausePlayer()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // After a drag, a playing course resumes from the new bar position. A paused one
                // only gets its labels and mirrored bar updated through onProgressChange.
                if (!pause) {
                    playerController?.startPlayer(findViewById<SeekBar>(R.id.bar).progress)
                } else {
                    onProgressChange(findViewById<SeekBar>(R.id.bar).progress)
                }
                if (findViewById<SeekBar>(R.id.bar).max.toFloat() - (3000 * speed) > findViewById<SeekBar>(R.id.bar).progress) {
                    needHide = true
                    time = findViewById<SeekBar>(R.id.bar).progress + (3000 * speed).toInt()
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar)
            }
        })

    }

    private fun videoPlayerMode(): Boolean {
        // The mode depends only on the file extension, and the same check decides in onDestroy
        // whether the Exo controller is released.
        val lowerCase = path.lowercase(Locale.ROOT)
        return lowerCase.endsWith(".mp4")
    }

    /**
     * An empty or unparsable string leaves buryJson null, which turns off progress recording and
     * the report in onDestroy.
     */
    private fun parseExtraBuryData(data: String) {
        if (TextUtils.isEmpty(data)) {
            return
        }
        try {
            buryJson = JSONObject(data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The full length is recorded as progress before the bars are reset to 0, because onDestroy
     * can only read the reset position.
     */
    override fun onPlayComplete() {
        recordPlayProgress(findViewById<SeekBar>(R.id.bar).max.toLong())
        pause = true
        findViewById<ImageView>(R.id.listening_player_play_iv).setImageResource(R.mipmap.ic_play)
        findViewById<ImageView>(R.id.listening_player_play_iv1).setImageResource(R.mipmap.ic_play)
        findViewById<SeekBar>(R.id.bar).progress = 0
        findViewById<SeekBar>(R.id.bar1).progress = 0
        findViewById<TextView>(R.id.start).text = String.format("%02d:%02d", 0, 0)
        findViewById<TextView>(R.id.start1).text = String.format("%02d:%02d", 0, 0)

        //如果第一次播放，播放完成，则再设置
        if (isFirstPlay) {
            XHSPUtil.put(playLectureKey, false)
            isFirstPlay = false
            if (!supportDragSpeed) {
                findViewById<RelativeLayout>(R.id.params).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.params1).visibility = View.GONE
            }
        }

        // Controls are brought back if auto-hide or a tap had hidden them, undoing the full-screen
        // window flags.
        if (findViewById<LinearLayout>(R.id.parents).visibility != View.VISIBLE) {
            findViewById<LinearLayout>(R.id.parents).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.back).visibility = View.VISIBLE
            val lp: WindowManager.LayoutParams = window.attributes
            lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = lp
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
        needHide = true
        // Counted from position 0, the controls hide about 3 seconds after playback starts again.
        time = (3000 * speed).toInt()
    }

    override fun onProgressChange(progress: Int) {
        findViewById<SeekBar>(R.id.bar).progress = progress
        findViewById<SeekBar>(R.id.bar1).progress = progress
        val d = progress / 1000
        findViewById<TextView>(R.id.start).text = String.format("%02d:%02d", d / 60, d % 60)
        findViewById<TextView>(R.id.start1).text = String.format("%02d:%02d", d / 60, d % 60)
        // Hiding happens at most once per arming, because needHide is cleared in the same step,
        // and only while the controls are visible.
        if (needHide && findViewById<LinearLayout>(R.id.parents).visibility == View.VISIBLE) {
            if (progress >= time) {
                needHide = false
                findViewById<LinearLayout>(R.id.parents).visibility = View.GONE
                findViewById<ImageView>(R.id.back).visibility = View.GONE
                val lp: WindowManager.LayoutParams = window.attributes
                lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
                window.attributes = lp
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            }
        }
    }

    /**
     * The stored value only ever grows: with 30000 already stored, a later call with 20000 keeps
     * 30000. Without a payload nothing is recorded.
     */
    private fun recordPlayProgress(progress: Long) {
        if (buryJson == null) {
            return
        }
        if (buryJson!!.has(KEY_PLAY_PROGRESS)) {
            val value = buryJson!!.getLong(KEY_PLAY_PROGRESS)
            if (value < progress) {
                buryJson!!.put(KEY_PLAY_PROGRESS, progress)
            }
        } else {
            buryJson!!.put(KEY_PLAY_PROGRESS, progress)
        }
    }

    override fun onPause() {
        super.onPause()
        // The pause flag is left unchanged so that onResume resumes a course the user had playing.
        playerController?.pausePlayer()
    }

    override fun onResume() {
        super.onResume()
        if (!pause) {
            playerController?.startPlayer(findViewById<SeekBar>(R.id.bar).progress)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (videoPlayerMode()) {
            (playerController as? ExoPlayerController)?.release()
        }
        // The last bar position is merged before the payload is sent with event type 2010. The
        // collected events are then dumped even when no payload exists.
        recordPlayProgress(findViewById<SeekBar>(R.id.bar).progress.toLong())
        buryJson?.let {
            DataCollectionUtil.setBury(PLAY_BURY_EVENT_TYPE, it.toString())
        }
        DataCollectionUtil.dumpBury()
    }

    override fun onClick(v: View?) {

        // A null view or a fast repeat click is only passed to tracking and changes nothing else.
        if (v == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        if (OnClickHelper.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        // speedView always holds the selected speed button. It is deselected before it is replaced, so
        // exactly one stays selected.
        if (v == findViewById<TextView>(R.id.one)) {
            speedView.isSelected = false
            speed = 1.0f
            playerController?.setSpeed(speed)
            speedView = findViewById(R.id.one)
            speedView.isSelected = true
        } else if (v == findViewById<TextView>(R.id.two)) {
            speedView.isSelected = false
            speed = 1.25f
            playerController?.setSpeed(speed)
            speedView = findViewById(R.id.two)
            speedView.isSelected = true
        } else if (v == findViewById<TextView>(R.id.three)) {
            speedView.isSelected = false
            speed = 1.5f
            playerController?.setSpeed(speed)
            speedView = findViewById(R.id.three)
            speedView.isSelected = true
        } else if (v == findViewById<TextView>(R.id.four)) {
            speedView.isSelected = false
            speed = 1.75f
            playerController?.setSpeed(speed)
            speedView = findViewById(R.id.four)
            speedView.isSelected = true
        } else if (v == findViewById<TextView>(R.id.five)) {
            speedView.isSelected = false
            speed = 2.0f
            playerController?.setSpeed(speed)
            speedView = findViewById(R.id.five)
            speedView.isSelected = true
        } else if (v == findViewById<ImageView>(R.id.listening_player_play_iv) || v == findViewById<ImageView>(R.id.listening_player_play_iv1)
        ) {
            // The play button toggles between start and pause. Starting resumes from the bar
            // position, so a seek made while paused takes effect.
            if (pause) {
                pause = false
                playerController?.startPlayer(findViewById<SeekBar>(R.id.bar).progress)
                findViewById<ImageView>(R.id.listening_player_play_iv).setImageResource(R.mipmap.ic_stop)
                findViewById<ImageView>(R.id.listening_player_play_iv1).setImageResource(R.mipmap.ic_stop)
            } else {
                pause = true
                playerController?.pausePlayer()
                findViewById<ImageView>(R.id.listening_player_play_iv).setImageResource(R.mipmap.ic_play)
                findViewById<ImageView>(R.id.listening_player_play_iv1).setImageResource(R.mipmap.ic_play)
            }
        }
        // Any handled click while the controls are visible re-arms auto-hide with the same rule as
        // the panel touch.
        if (findViewById<LinearLayout>(R.id.parents).visibility == View.VISIBLE) {
            if (findViewById<SeekBar>(R.id.bar).max.toFloat() - (3000 * speed) > findViewById<SeekBar>(R.id.bar).progress) {
                needHide = true
                time = findViewById<SeekBar>(R.id.bar).progress + (3000 * speed).toInt()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun initWindow() {
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        // Immersive sticky mode hides the navigation bar and lets the layout extend under both
        // system bars.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        )
        //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        //从源码中发现 这两个方法 是 API LOLLIPOP 后加上的 所以需要添加版本控制
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置状态栏颜色
            window.statusBarColor = Color.TRANSPARENT
            //设置导航栏颜色
            window.navigationBarColor = Color.TRANSPARENT
        }

        //深色模式
        WindowUtil.setStatusBarDarkIcon(this, true)
    }


    private val gestureListener = object : GestureController.SimpleOnGestureListener() {
        override fun onSingleTapUp(event: MotionEvent): Boolean {
            // Taps in quick succession are ignored, so a double tap does not hide and re-show the
            // controls.
            if (!OnClickHelper.isFastDoubleClick()) {
                if (findViewById<LinearLayout>(R.id.parents).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.parents).visibility = View.GONE
                    findViewById<ImageView>(R.id.back).visibility = View.GONE
                    val lp: WindowManager.LayoutParams = window.attributes
                    lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
                    window.attributes = lp
                    window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                    // After a manual hide the timer stays off until the controls are shown again.
                    needHide = false
                } else {
                    findViewById<LinearLayout>(R.id.parents).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.back).visibility = View.VISIBLE
                    val lp: WindowManager.LayoutParams = window.attributes
                    lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
                    window.attributes = lp
                    window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                    // Showing the controls re-arms auto-hide for 3 seconds of real time when
                    // enough media remains, otherwise they stay until the next tap.
                    if (findViewById<SeekBar>(R.id.bar).max.toFloat() - (3000 * speed) > findViewById<SeekBar>(R.id.bar).progress) {
                        needHide = true
                        time = findViewById<SeekBar>(R.id.bar).progress + (3000 * speed).toInt()
                    }
                }
            }
            return true
        }
    }

}
