/*
 * Wraps the main training page's network calls: fetching the day's topic group, the points summary
 * and feedback options, and posting answers and feedback. GET calls take a key–value map, and POST
 * calls take a request object. Each is passed with the caller's listener to getRequest or
 * postRequest under one fixed API version. When the caller gives no date, today's date comes from
 * TimeUtils.getYMDTime.
 */
package com.xh.daily.ui.model

import android.os.Build
import com.xh.daily.BuildConfig
import com.xh.daily.network.AbstractOnApiListener
import com.xh.daily.network.BaseBrushApiImpl
import com.xh.daily.network.NetConstant
import com.xh.daily.network.getRequest
import com.xh.daily.network.postRequest
import com.xh.daily.network.request.DailyDrillFeedbackCreateDTO
import com.xh.daily.network.request.FeedbackItem
import com.xh.daily.network.response.DailyDrillPointsSummaryDTO
import com.xh.daily.network.response.DailyDrillTaskResponseDTO
import com.xh.daily.network.response.FeedbackConfigItem
import com.xh.daily.network.response.TopicDetailItemResponse
import com.xh.daily.util.TimeUtils

class MainModel : BaseBrushApiImpl() {

    /**
     * 获取当日训练页（题目组）数据。日期为空时使用今日。
     * @param date 日期字符串，可为 null 表示今日
     * @param subject 学科
     */
    fun getToday(
        date: String?,
        subject: Int,
        listener: AbstractOnApiListener<List<TopicDetailItemResponse>>
    ) {
        val params: MutableMap<String, Any?> = mutableMapOf()
        // A null date falls back to the current time formatted by TimeUtils.getYMDTime; if that
        // also yields null the key is sent as an empty string, so "date" is never null.
        params["date"] = (date ?: TimeUtils.getYMDTime(System.currentTimeMillis())) ?: ""
        params["subject"] = subject
        getRequest<List<TopicDetailItemResponse>, List<TopicDetailItemResponse>>(
            apiVersion = "SA101002",
            api = NetConstant.GET_TODAY,
            params = params,
            listener = listener
        )
    }

    /**
     * 获取积分汇总数据。
     * @param subject 学科
     */
    fun getPoints(
        subject: Int,
        listener: AbstractOnApiListener<DailyDrillPointsSummaryDTO>
    ) {
        // Only the subject is sent; no date key is added for the summary.
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["subject"] = subject
        getRequest<DailyDrillPointsSummaryDTO, DailyDrillPointsSummaryDTO>(
            apiVersion = "SA101002",
            api = NetConstant.GET_POINTS,
            params = params,
            listener = listener
        )
    }

    /**
     * 获取反馈配置（不传参数）。
     */
    fun getFeedbacks(
        listener: AbstractOnApiListener<List<FeedbackConfigItem>>
    ) {
        getRequest<List<FeedbackConfigItem>, List<FeedbackConfigItem>>(
            apiVersion = "SA101002",
            api = NetConstant.GET_FEEDBACK_CONFIG,
            params = null,
            listener = listener
        )
    }

    fun submitAnswer(
        questionId: String,
        params: TopicTrainingSubmitAnswerRequest,
        listener: AbstractOnApiListener<DailyDrillTaskResponseDTO>
    ) {
        // The request object goes to postRequest as is, and the listener is typed to receive a
        // DailyDrillTaskResponseDTO.
        postRequest<DailyDrillTaskResponseDTO, DailyDrillTaskResponseDTO>(
            apiVersion = "SA101002",
            api = NetConstant.POST_SUBMIT,
            params = params,
            listener = listener
        )
    }

    fun postFeedback(
        subject: Int,
        questionStr: String?,
        productStr: String?,
        questionText: String?,
        productText: String?,
        questionId: String,
        listener: AbstractOnApiListener<String>
    ) {
        // Both items are always added, question first and then product, even when their reason and
        // text are null, so the list holds exactly two entries.
        val list: MutableList<FeedbackItem> = mutableListOf()
        // subType 1 marks the question feedback.
        val questionFeedback = FeedbackItem(
            reason = questionStr,
            subType = 1,
            text = questionText
        )
        // subType 2 marks the product feedback.
        val productFeedback = FeedbackItem(
            reason = productStr,
            subType = 2,
            text = productText
        )
        list.add(questionFeedback)
        list.add(productFeedback)

        val params = DailyDrillFeedbackCreateDTO().apply {
            feedbacks = list
            // Stamped with today's date at send time, or an empty string if getYMDTime returns
            // null.
            date = TimeUtils.getYMDTime(System.currentTimeMillis()) ?: ""
            device = Build.DEVICE
            appVersion = BuildConfig.VERSION_NAME
            packageName = BuildConfig.APPLICATION_ID
            // The this qualifier is required: inside apply the bare name resolves to the method
            // parameter, so this.questionId targets the DTO's property.
            this.questionId = questionId
            this.subject = subject
        }
        postRequest<String, String>(
            apiVersion = "SA101002",
            api = NetConstant.POST_FEEDBACK,
            params = params,
            listener = listener
        )
    }
}
