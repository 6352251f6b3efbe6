/*
 * Moves a question's answers between the live QTQuestion entity, local .hw handwriting files and
 * two JSON payload shapes: a legacy TopicTrainingAnswerPayload and a unified student answer, which
 * is either single or composite. On the write side, collect takes a detached snapshot.
 * saveCollectedToFile writes strokes to files and points stuReply at them,
 * findLocalHandWritingPaths lists those files, replaceLocalPathsWithUrls swaps the paths for URLs,
 * and a toJson variant serializes the result. These steps mutate the same CollectedAnswers in
 * place, so they must run in that order; replacement only matches the exact path strings that
 * saving stored. On the read side, every parser tries the legacy shape first, then the unified
 * one, and restoreToQuestion writes the chosen answers back into the entity.
 */
package com.xh.daily.ui.model

import android.util.SparseArray
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.xh.daily.util.FileUtils
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTQuestionEntity
import com.xh.questiontype.bean.QTResultEntity
import com.xh.xhcore.common.http.strategy.LogUtils
import com.xh.xhcore.common.util.JsonUtil
import java.io.File
import java.lang.reflect.Type

object TopicTrainingAnswerPayloadMapper {

    const val UNIFIED_ANSWER_SCENE = 2

    /**
     * answerType written on composite parent payloads; resolveAnswerType chooses 1 or 2 for single
     * and child answers.
     */
    private const val COMPOSITE_PARENT_ANSWER_TYPE = 2

    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    /**
     * Captured generic list types, so Gson builds real QTResultEntity and sub-answer elements
     * instead of untyped maps.
     */
    private val resultListType: Type = object : TypeToken<List<QTResultEntity>>() {}.type
    private val unifiedChildListType: Type = object : TypeToken<List<TopicTrainingUnifiedSubQuestionAnswer>>() {}.type

    /**
     * 从题目实体中收集待上传的答案数据。
     *
     * @param question 训练题实体。
     * @return 脱离原对象的答案快照。
     */
    fun collect(question: QTQuestion): CollectedAnswers {
        val questionEntity: QTQuestionEntity = question.qtQuestionEntity
        val questionType: Int = questionEntity.questionContent.questionSystemType
        // Copies are taken so that later steps, which replace stuReply with file paths or URLs and
        // clear cached bitmap paths, never alter the entity shown on screen.
        val stemData: QTResultEntity? = questionEntity.stemData?.shallowCopy()
        val answers: List<QTResultEntity> = collectAnswersList(
            resultDataSparse = questionEntity.resultDataSparse,
            questionSystemType = questionType
        ).map { answerData -> answerData.shallowCopy() }
        return CollectedAnswers(
            stemData = stemData,
            answers = answers,
            questionSystemType = questionType
        )
    }

    /**
     * 将采集到的笔记答案落盘为本地 hw 文件。
     *
     * @param collected 采集后的答案快照。
     * @return 主题干答案或整题答案文件路径，若无需落盘则返回 null。
     */
    fun saveCollectedToFile(collected: CollectedAnswers): String? {
        // Only non-blank stem strokes count; when stemData is missing or its stuReply is blank, no
        // stem file is written.
        val stemStrokes: String? = resolveStemStrokes(collected)
        // Example: for type 4, requiresAnswerFile is false, so the answer file is written only
        // when some answer with inputType other than 2 holds a non-blank stuReply. For types
        // requiresAnswerFile accepts, any non-empty answer list is enough.
        val needAnswerFile: Boolean = collected.answers.isNotEmpty() &&
            (requiresAnswerFile(collected.questionSystemType) || hasHandwritingStrokes(collected))
        // Nothing to write: the snapshot is left unchanged and callers get null.
        if (stemStrokes == null && !needAnswerFile) {
            return null
        }
        // After this step stemData.stuReply holds the stem file path rather than the stroke JSON.
        // The local stemStrokes still holds the strokes, and the answer file below embeds them.
        val stemStuReplyPath: String? = stemStrokes?.let { strokes ->
            FileUtils.writeHandWrite2File(strokes).also { filePath ->
                collected.stemData?.stuReply = filePath
            }
        }
        if (needAnswerFile) {
            // Answers are serialized while their stuReply still holds stroke data. Only afterwards
            // are they overwritten with the path.
            val answerStuReplyPath = FileUtils.writeHandWrite2File(
                toHandwritingFileJson(
                    stemStrokes = stemStrokes,
                    handWritingAnswers = collected.answers
                )
            )
            // Every answer points at the same single file, which is why findLocalHandWritingPaths
            // deduplicates.
            collected.answers.forEach { answer ->
                answer.stuReply = answerStuReplyPath
            }
            // Marks the snapshot as file-backed, so resolveAnswerType reports 1 even though
            // stuReply now holds a path rather than strokes.
            collected.answerFileBacked = true
            LogUtils.d("笔记本地文件保存成功")
            // The stem file path takes precedence; the answer file path is returned only when no
            // stem file was written.
            return stemStuReplyPath ?: answerStuReplyPath
        }
        LogUtils.d("笔记本地文件保存成功")
        return stemStuReplyPath
    }

    /**
     * 查找需要上传的本地笔记文件路径。
     *
     * @param collected 采集后的答案快照。
     * @return 去重后的本地 hw 文件路径列表。
     */
    fun findLocalHandWritingPaths(collected: CollectedAnswers): List<String> {
        val stemStuReplyPath: String? = collected.stemData?.stuReply
        val answerStuReplyPaths: List<String?> = collected.answers.map { answer -> answer.stuReply }
        // Example: stem a.hw and three answers sharing b.hw give [a.hw, b.hw]. Values that are
        // URLs, raw strokes or missing files fail the file checks and drop out. The kept strings
        // are the stuReply values themselves, so they can serve as keys for
        // replaceLocalPathsWithUrls.
        return (listOfNotNull(stemStuReplyPath) + answerStuReplyPaths)
            .filterNotNull()
            .filter { stuReplyPath ->
                File(stuReplyPath).let { file ->
                    file.exists() && file.isFile && file.absolutePath.endsWith(".hw")
                }
            }
            .distinct()
    }

    /**
     * 将答案中的笔记本地路径替换为远程访问 URL。
     *
     * @param collected 采集后的答案快照。
     * @param pathToUrl 本地路径与远程 URL 的映射。
     */
    fun replaceLocalPathsWithUrls(collected: CollectedAnswers, pathToUrl: Map<String, String>) {
        // Lookups use exact string keys. Any path without an entry in pathToUrl, and any null
        // stuReply, is left as it is.
        collected.stemData?.let { stemData ->
            stemData.stuReply?.let { localPath ->
                pathToUrl[localPath]?.let { remoteUrl ->
                    stemData.stuReply = remoteUrl
                }
            }
        }
        collected.answers.forEach { answer ->
            val localPath: String = answer.stuReply ?: return@forEach
            val remoteUrl: String = pathToUrl[localPath] ?: return@forEach
            answer.stuReply = remoteUrl
        }
    }

    /**
     * 将采集到的答案转换为保存 JSON。
     *
     * @param collected 采集后的答案快照。
     * @param sceneType 提交后的场景类型。
     * @param submittedAt 提交时间。
     * @return answerContent 的 JSON 字符串。
     */
    fun toJson(
        collected: CollectedAnswers,
        sceneType: Int,
        submittedAt: Long = System.currentTimeMillis()
    ): String {
        // Cached bitmap paths are cleared on the snapshot itself before serializing. This mutation
        // persists for any later use of the same object.
        collected.stemData?.stuReplyCachedBitmapPath = null
        collected.answers.forEach { answer ->
            answer.stuReplyCachedBitmapPath = null
        }
        // Writes the legacy shape, carrying the timestamp, answers, stem data and scene together.
        return gson.toJson(
            TopicTrainingAnswerPayload(
                submittedAt = submittedAt,
                answers = collected.answers,
                stemData = collected.stemData,
                sceneType = sceneType
            )
        )
    }

    /**
     * 收集答案数据并转换为统一小题答案模型，供复合题父题 studentAnswer 合并。
     *
     * @param questionId 小题题目主键。
     * @param collected 小题答案快照。
     * @return 统一格式子题答案。
     */
    fun toUnifiedSubQuestionAnswer(
        questionId: String,
        collected: CollectedAnswers
    ): TopicTrainingUnifiedSubQuestionAnswer {
        // Must run first, so that toStudentAnswerJson serializes answers without their cached
        // bitmap paths.
        sanitizeForTransport(collected)
        return TopicTrainingUnifiedSubQuestionAnswer(
            questionId = questionId,
            answerType = resolveAnswerType(collected),
            studentAnswer = toStudentAnswerJson(collected),
            annotationUrl = resolveStemStrokes(collected)
        )
    }

    /**
     * 将普通题采集答案转换为统一答案 JSON。
     *
     * @param collected 采集后的答案快照。
     * @param sceneType 提交后的场景类型。
     * @return 统一答案包 JSON。
     */
    fun toUnifiedSingleJson(
        collected: CollectedAnswers,
        sceneType: Int
    ): String {
        sanitizeForTransport(collected)
        return gson.toJson(
            TopicTrainingUnifiedStudentAnswer(
                answerType = resolveAnswerType(collected),
                scene = sceneType,
                studentAnswer = toStudentAnswerJson(collected),
                annotationUrl = resolveStemStrokes(collected)
            )
        )
    }

    /**
     * 将复合题多个小题答案合并为父题 studentAnswer。
     *
     * @param children 已采集的子题答案列表。
     * @param sceneType 父题提交后的场景类型。
     * @return 统一答案包 JSON。
     */
    fun toUnifiedCompositeJson(
        children: List<TopicTrainingCollectedQuestionAnswer>,
        sceneType: Int,
        parentAnnotationUrl: String? = null
    ): String {
        // Each child is sanitized and converted separately and keeps its own annotationUrl. The
        // parent's annotation comes only from parentAnnotationUrl.
        val childAnswers: List<TopicTrainingUnifiedSubQuestionAnswer> = children.map { child ->
            toUnifiedSubQuestionAnswer(
                questionId = child.questionId,
                collected = child.collected
            )
        }
        return gson.toJson(
            TopicTrainingUnifiedStudentAnswer(
                answerType = COMPOSITE_PARENT_ANSWER_TYPE,
                scene = sceneType,
                // 复合题小题答案作为 JSON 字符串放入 studentAnswer。
                studentAnswer = gson.toJson(childAnswers),
                annotationUrl = parentAnnotationUrl
            )
        )
    }

    /**
     * 根据逐小题结果解析客户端作答结果。
     *
     * @param answers 当前答案列表。
     * @return CORRECT（全对）/ HALFCORRECT（半对）/ INCORRECT（全错）。
     */
    fun resolveClientResult(answers: List<QTResultEntity>): TopicTrainingClientResult {
        if (answers.isEmpty()) {
            return TopicTrainingClientResult.INCORRECT
        }
        // Only a proofreadResult equal to 1 counts as correct; any other value counts as
        // incorrect. Example: [1, 0] gives HALFCORRECT, [1, 1] gives CORRECT and [0, 3] gives
        // INCORRECT.
        val hasIncorrect = answers.any { answer -> answer.proofreadResult.toInt() != 1 }
        val hasCorrect = answers.any { answer -> answer.proofreadResult.toInt() == 1 }
        return when {
            hasIncorrect && hasCorrect -> TopicTrainingClientResult.HALFCORRECT
            hasIncorrect -> TopicTrainingClientResult.INCORRECT
            else -> TopicTrainingClientResult.CORRECT
        }
    }

    /**
     * 解析答案内容 JSON。
     *
     * @param payloadJson 答案内容 JSON。
     * @return 解析成功时返回答案包，失败时返回 null。
     */
    fun parse(payloadJson: String?): TopicTrainingAnswerPayload? {
        // With no questionId, composite child lists are never matched. Only legacy payloads or
        // single unified payloads resolve here; composite payloads yield null.
        return resolvePayloadForQuestion(
            payloadJson = payloadJson,
            questionId = null
        )
    }

    /**
     * 按题目主键解析当前小题答案包。
     *
     * @param payloadJson 答案内容 JSON（旧版答案包或统一答案包）。
     * @param questionId 当前题目主键；解析统一答案包时用于匹配 studentAnswer 数组中的子题。
     * @return 解析成功时返回当前答案包，失败时返回 null。
     */
    fun resolvePayloadForQuestion(
        payloadJson: String?,
        questionId: String?
    ): TopicTrainingAnswerPayload? {
        if (payloadJson.isNullOrBlank()) {
            return null
        }
        // Legacy is tried first. A unified JSON parsed as legacy has no answers and no stemData,
        // so parseLegacyPayload rejects it and control falls through.
        parseLegacyPayload(payloadJson)?.let { legacyPayload ->
            return legacyPayload
        }
        val unifiedStudentAnswer: TopicTrainingUnifiedStudentAnswer = parseUnifiedStudentAnswer(
            payloadJson = payloadJson
        ) ?: return null
        // Returns null for a composite payload when no child matches questionId, or when the
        // selected answer list is empty.
        val questionAnswers: List<QTResultEntity> = parseUnifiedAnswers(
            unified = unifiedStudentAnswer,
            questionId = questionId
        ) ?: return null
        val currentChild: TopicTrainingUnifiedSubQuestionAnswer? = resolveUnifiedChild(
            unified = unifiedStudentAnswer,
            questionId = questionId
        )
        // A matched child's studentAnswer is used; otherwise the parent's studentAnswer, which is
        // then a direct answer array.
        val currentStudentAnswer: String? = currentChild?.studentAnswer ?: unifiedStudentAnswer.studentAnswer
        // Priority is: the child's annotationUrl; then the parent's, but only when no child
        // matched, so a composite parent annotation is never given to a child; then the first
        // non-blank stemStrokes embedded in the answer objects.
        val annotationUrl: String? = currentChild?.annotationUrl
            ?: unifiedStudentAnswer.annotationUrl.takeIf { currentChild == null }
            ?: parseStemStrokesFromAnswers(currentStudentAnswer)
        return TopicTrainingAnswerPayload(
            submittedAt = 0L,
            answers = questionAnswers,
            stemData = annotationUrl?.let { createStemData(it) },
            sceneType = unifiedStudentAnswer.scene
        )
    }

    /**
     * 解析当前小题对应的统一答案包 JSON。
     *
     * @param payloadJson 答案内容 JSON（统一答案包）。
     * @param questionId 当前题目主键；复合题按主键匹配子题答案。
     * @return 以当前子题答案重建的统一答案包 JSON；未命中时返回 null。
     */
    fun resolvePayloadForChild(
        payloadJson: String?,
        questionId: String?
    ): String? {
        if (payloadJson == null) {
            return null
        }
        val unifiedStudentAnswer: TopicTrainingUnifiedStudentAnswer = parseUnifiedStudentAnswer(
            payloadJson = payloadJson
        ) ?: return null
        // Null both when questionId is blank and when studentAnswer is not a child list containing
        // that id.
        val currentChild: TopicTrainingUnifiedSubQuestionAnswer = resolveUnifiedChild(
            unified = unifiedStudentAnswer,
            questionId = questionId
        ) ?: return null
        // Rebuilds a single-form unified payload from the child's answerType and studentAnswer and
        // the parent's scene. annotationUrl is not passed through.
        return JsonUtil.toJsonString(
            TopicTrainingUnifiedStudentAnswer(
                answerType = currentChild.answerType,
                scene = unifiedStudentAnswer.scene,
                studentAnswer = currentChild.studentAnswer
            )
        )
    }

    /**
     * 解析统一答案模型下全部小题答案。
     *
     * @param payloadJson 答案内容 JSON。
     * @return 小题主键到已解析答案包的映射；旧版答案包以空字符串为键。
     */
    fun resolvePayloadMap(payloadJson: String?): Map<String, TopicTrainingResolvedAnswerPayload> {
        if (payloadJson.isNullOrBlank()) {
            return emptyMap()
        }
        // A legacy payload has no children, so it becomes one entry under the empty key, with the
        // stem's stuReply as note content.
        parseLegacyPayload(payloadJson)?.let { legacyPayload ->
            return mapOf(
                "" to TopicTrainingResolvedAnswerPayload(
                    questionId = "",
                    payload = legacyPayload,
                    noteContent = legacyPayload.stemData?.stuReply
                )
            )
        }
        val unifiedStudentAnswer: TopicTrainingUnifiedStudentAnswer = parseUnifiedStudentAnswer(
            payloadJson = payloadJson
        ) ?: return emptyMap()
        // Only a composite child list in which every child has a question id counts. A single
        // unified payload fails this check, because its answer objects carry no questionId, and
        // yields an empty map.
        val childAnswers: List<TopicTrainingUnifiedSubQuestionAnswer> = parseUnifiedChildren(unifiedStudentAnswer.studentAnswer)
            ?.takeIf { children ->
                children.isNotEmpty() && children.all { child -> !child.questionId.isNullOrBlank() }
            }
            ?: return emptyMap()
        // LinkedHashMap keeps the children in payload order. A repeated questionId overwrites the
        // earlier entry.
        val payloadMap = LinkedHashMap<String, TopicTrainingResolvedAnswerPayload>()
        childAnswers.forEach { childAnswer ->
            val annotationUrl: String? = childAnswer.annotationUrl
                ?: parseStemStrokesFromAnswers(childAnswer.studentAnswer)
            val childQuestionId: String = childAnswer.questionId ?: return@forEach
            payloadMap[childQuestionId] = TopicTrainingResolvedAnswerPayload(
                questionId = childAnswer.questionId,
                payload = TopicTrainingAnswerPayload(
                    submittedAt = 0L,
                    answers = parseResultEntities(childAnswer.studentAnswer),
                    stemData = annotationUrl?.let { createStemData(it) },
                    sceneType = unifiedStudentAnswer.scene
                ),
                noteContent = annotationUrl
            )
        }
        return payloadMap
    }

    /**
     * 解析 selfCheckResult JSON。
     *
     * @param selfCheckResultJson selfCheckResult JSON。
     * @return 解析成功时返回自批改结果，失败时返回 null。
     */
    fun parseSelfCheckResult(selfCheckResultJson: String?): TopicTrainingSelfCheckResultPayload? {
        if (selfCheckResultJson.isNullOrBlank()) {
            return null
        }
        // Malformed JSON, or any Gson exception, is turned into null instead of propagating.
        return runCatching {
            gson.fromJson(selfCheckResultJson, TopicTrainingSelfCheckResultPayload::class.java)
        }.getOrNull()
    }

    /**
     * 将 selfCheckResult 中的对错结果回写到题目实体。
     *
     * @param question 训练题实体。
     * @param selfCheckResult 自批改结果。
     */
    fun applyProofreadResults(
        question: QTQuestion,
        selfCheckResult: TopicTrainingSelfCheckResultPayload
    ) {
        val resultDataSparse = question.qtQuestionEntity.resultDataSparse ?: return
        // Results are matched on answer.index, not on the sparse array key. If indices repeat in
        // selfCheckResult, associateBy keeps the last one.
        val resultMap = selfCheckResult.answers.associateBy { answer -> answer.index }
        for (index in 0 until resultDataSparse.size()) {
            val answerKey = resultDataSparse.keyAt(index)
            val answer = resultDataSparse.get(answerKey) ?: continue
            // Entries with no matching result keep their existing proofread fields.
            val resultItem = resultMap[answer.index] ?: continue
            // Writes straight into the live entity's answers; nothing here copies them.
            answer.proofreadResult = resultItem.proofreadResult
            answer.sectionIndex = resultItem.sectionIndex
            answer.sectionProofreadResult = resultItem.sectionProofreadResult
        }
    }

    /**
     * 根据本地 hw 文件路径解析笔迹数据。
     *
     * @param localPath 本地 hw 文件绝对路径。
     * @return 解析后的笔迹数据；文件不存在或解析失败时返回 null。
     */
    fun parseHandwritingFromHwFile(localPath: String): HandwritingStrokes? {
        // Any I/O or parsing exception inside the block becomes null.
        return runCatching {
            val file = File(localPath)
            if (!file.exists()) {
                return@runCatching null
            }
            val content = FileUtils.readFromFile(file)
            if (content.isNullOrBlank()) {
                return@runCatching null
            }
            parseHandwritingStrokes(content)
        }.getOrNull()
    }

    /**
     * 根据本地 hw 文件路径解析主干笔迹原始 JSON。
     *
     * @param localPath 本地 hw 文件绝对路径。
     * @return 主干笔迹原始 JSON；无主干笔迹时返回文件原文；文件不存在、为空或读取失败时返回 null。
     */
    fun parseStemStrokeFromHwFile(localPath: String): String? {
        return runCatching {
            val file = File(localPath)
            if (!file.exists()) {
                return@runCatching null
            }
            val content = FileUtils.readFromFile(file)
            if (content.isNullOrBlank()) {
                return@runCatching null
            }
            val strokes = parseHandwritingStrokes(content)
            // Falls back to the raw file text both when the parsed strokes have no stem stroke and
            // when the content could not be parsed at all.
            strokes?.stemStroke ?: content
        }.getOrNull()
    }

    /**
     * 将自批改结果转换为 JSON。
     *
     * @param collected 采集后的答案快照。
     * @param sceneType 自批改完成后的场景类型。
     * @return selfCheckResult 的 JSON 字符串。
     */
    fun toSelfCheckResultJson(
        collected: CollectedAnswers,
        sceneType: Int
    ): String {
        // Only the index and proofread fields are carried; stuReply and the other answer data are
        // not part of selfCheckResult.
        val answers: List<TopicTrainingSelfCheckAnswerResult> = collected.answers.map { result ->
            TopicTrainingSelfCheckAnswerResult(
                index = result.index,
                proofreadResult = result.proofreadResult,
                sectionIndex = result.sectionIndex,
                sectionProofreadResult = result.sectionProofreadResult
            )
        }
        return gson.toJson(
            TopicTrainingSelfCheckResultPayload(
                sceneType = sceneType,
                answers = answers
            )
        )
    }

    /**
     * 将待自批改答案包提升为已提交状态。
     *
     * @param answerContentJson 待自批改的 answerContent JSON。
     * @return 提升为已提交状态后的 answerContent JSON；无法解析时返回 null。
     */
    fun promoteToSubmittedPayload(answerContentJson: String?): String? {
        // parse also accepts single unified payloads. In that case the output is rewritten in the
        // legacy shape with submittedAt 0.
        val pending: TopicTrainingAnswerPayload = parse(answerContentJson) ?: return null
        return gson.toJson(
            pending.copy(sceneType = 4)
        )
    }

    /**
     * 将本地答案包合并到训练题实体。
     *
     * @param question 训练题实体。
     * @param payloadJson 答案内容 JSON。
     * @param preDownloadedStrokes 预下载并解析后的笔迹数据；非空时覆盖主干与对应小题的笔迹。
     * @param expectedQuestionId 当前题目主键；复合题按主键匹配子题答案。
     * @return true 表示已写回题目实体；false 表示未处理。
     */
    fun restoreToQuestion(
        question: QTQuestion,
        payloadJson: String?,
        preDownloadedStrokes: HandwritingStrokes? = null,
        expectedQuestionId: String? = null
    ): Boolean {
        val payload = resolvePayloadForQuestion(
            payloadJson = payloadJson,
            questionId = expectedQuestionId
        ) ?: return false
        // A fresh entity stands in when the payload has no stem, so the entity always receives a
        // non-null stemData.
        val stemData = payload.stemData ?: QTResultEntity()
        val answers = payload.answers
        // Nothing is written back when there are no answers, even if stem data exists, and the
        // entity is left untouched.
        if (answers.isEmpty()) {
            return false
        }
        // Pre-downloaded strokes replace the paths or URLs held in stuReply with actual stroke
        // data. Answers are matched by answer.index, and answers with no matching stroke keep
        // their current value.
        if (preDownloadedStrokes != null) {
            val stemStroke = preDownloadedStrokes.stemStroke
            if (stemStroke != null) {
                stemData.stuReply = stemStroke
            }
            val strokesByIndex = preDownloadedStrokes.answerStrokes.associateBy { answerStroke -> answerStroke.index }
            answers.forEach { answer ->
                val stroke = strokesByIndex[answer.index]?.stroke
                if (stroke != null) {
                    answer.stuReply = stroke
                }
            }
        }
        question.qtQuestionEntity.stemData = stemData
        // The sparse array is rebuilt from scratch and keyed by answer.index, so answers with a
        // repeated index keep only the last one.
        val resultDataSparse = SparseArray<QTResultEntity>()
        answers.forEach { answer ->
            resultDataSparse.put(answer.index, answer)
        }
        question.qtQuestionEntity.resultDataSparse = resultDataSparse
        question.sceneType = payload.sceneType
        question.isShowAnswer = true
        return true
    }

    private fun parseLegacyPayload(payloadJson: String?): TopicTrainingAnswerPayload? {
        return runCatching {
            gson.fromJson(payloadJson, TopicTrainingAnswerPayload::class.java)
        }.getOrNull()?.takeIf { answerPayload ->
            !answerPayload.answers.isNullOrEmpty() || answerPayload.stemData != null
        }
    }

    private fun parseUnifiedStudentAnswer(payloadJson: String?): TopicTrainingUnifiedStudentAnswer? {
        return runCatching {
            gson.fromJson(payloadJson, TopicTrainingUnifiedStudentAnswer::class.java)
        }.getOrNull()?.takeIf { unifiedAnswer ->
            !unifiedAnswer.studentAnswer.isNullOrBlank()
        }
    }

    private fun parseUnifiedAnswers(
        unified: TopicTrainingUnifiedStudentAnswer,
        questionId: String?
    ): List<QTResultEntity>? {
        // Requiring a questionId on every child separates a composite child list from a plain
        // answer array. A plain array also parses as a child list, but with null ids.
        val childAnswers = parseUnifiedChildren(unified.studentAnswer)
            ?.takeIf { children ->
                children.isNotEmpty() && children.all { child -> !child.questionId.isNullOrBlank() }
            }
        if (childAnswers != null) {
            // A composite payload with no matching child yields null rather than falling back to
            // the parent's answers.
            val currentChild = resolveUnifiedChild(unified, questionId) ?: return null
            return parseResultEntities(currentChild.studentAnswer).takeIf { answers -> answers.isNotEmpty() }
        }
        return parseResultEntities(unified.studentAnswer).takeIf { answers -> answers.isNotEmpty() }
    }

    private fun resolveUnifiedChild(
        unified: TopicTrainingUnifiedStudentAnswer,
        questionId: String?
    ): TopicTrainingUnifiedSubQuestionAnswer? {
        // A blank or missing id never matches, which makes parse and the read paths without an id
        // treat composites as unresolved.
        if (questionId.isNullOrBlank()) {
            return null
        }
        return parseUnifiedChildren(unified.studentAnswer)
            ?.firstOrNull { child -> child.questionId == questionId }
    }

    private fun parseUnifiedChildren(studentAnswerJson: String?): List<TopicTrainingUnifiedSubQuestionAnswer>? {
        return runCatching {
            // Gson returns null for a null input string, and exceptions are swallowed, so callers
            // receive null in both cases.
            gson.fromJson<List<TopicTrainingUnifiedSubQuestionAnswer>?>(studentAnswerJson, unifiedChildListType)
        }.getOrNull()
    }

    private fun parseResultEntities(studentAnswerJson: String?): List<QTResultEntity> {
        return runCatching {
            // Null input and parse failures both collapse to an empty list.
            gson.fromJson<List<QTResultEntity>?>(studentAnswerJson, resultListType)
        }.getOrNull() ?: emptyList()
    }

    private fun parseStemStrokesFromAnswers(studentAnswerJson: String?): String? {
        val answersJson: JsonArray = runCatching {
            // Non-array JSON makes asJsonArray throw, which is caught and treated as null.
            gson.fromJson(studentAnswerJson, JsonElement::class.java)?.asJsonArray
        }.getOrNull() ?: return null
        // Scans the answers in order, skipping non-objects and JSON null, and returns the first
        // non-blank stemStrokes value.
        return answersJson.asSequence()
            .mapNotNull { answerElement ->
                answerElement.takeIf { element -> element.isJsonObject }?.asJsonObject
            }
            .mapNotNull { answerObject ->
                answerObject.get("stemStrokes")
                    ?.takeIf { element -> !element.isJsonNull }
                    ?.asString
                    ?.takeIf { stemStrokes -> stemStrokes.isNotBlank() }
            }
            .firstOrNull()
    }

    private fun resolveAnswerType(collected: CollectedAnswers): Int {
        // 1 when the snapshot was saved to an answer file or holds handwriting in a
        // handwriting-capable type; otherwise 2.
        return if (collected.answerFileBacked || hasHandwritingStrokes(collected)) {
            1
        } else {
            2
        }
    }

    private fun hasHandwritingStrokes(collected: CollectedAnswers): Boolean {
        if (!canContainHandwritingAnswer(collected.questionSystemType)) {
            return false
        }
        // Answers whose inputType is 2 are ignored, however much text their stuReply holds.
        return collected.answers.any { answer ->
            answer.inputType != 2 && !answer.stuReply.isNullOrBlank()
        }
    }

    private fun toStudentAnswerJson(collected: CollectedAnswers): String {
        val stemStrokes: String? = resolveStemStrokes(collected)
        return gson.toJson(collected.answers.map { answer -> answer.toJsonObjectWithStemStrokes(stemStrokes) })
    }

    private fun toHandwritingFileJson(
        stemStrokes: String?,
        handWritingAnswers: List<QTResultEntity>
    ): String {
        // With no answers, one blank entity is written, so the stem strokes still have an object
        // to sit on.
        val answers = handWritingAnswers.ifEmpty { listOf(QTResultEntity()) }
        return gson.toJson(answers.map { answer -> answer.toJsonObjectWithStemStrokes(stemStrokes) })
    }

    private fun QTResultEntity.toJsonObjectWithStemStrokes(stemStrokes: String?): JsonObject {
        // The entity is serialized to a tree first so that the extra stemStrokes member can be
        // added next to its own fields.
        return gson.toJsonTree(this).asJsonObject.apply {
            if (stemStrokes != null) {
                addProperty("stemStrokes", stemStrokes)
            } else {
                add("stemStrokes", JsonNull.INSTANCE)
            }
        }
    }

    private fun resolveStemStrokes(collected: CollectedAnswers): String? {
        return collected.stemData?.stuReply?.takeIf { strokes -> strokes.isNotBlank() }
    }

    /**
     * 解析 hw 文件正文。
     *
     * 数组 JSON 按 [QTResultEntity] 列表解析，取首个非空 stemStrokes 作为主干；
     * 否则按 [HandwritingStrokes] 对象解析。
     */
    private fun parseHandwritingStrokes(json: String): HandwritingStrokes? {
        // Text that is not valid JSON yields null before either format is tried.
        val rootElement: JsonElement = runCatching {
            gson.fromJson(json, JsonElement::class.java)
        }.getOrNull() ?: return null
        // Array content is the format that saveCollectedToFile writes: answer objects that carry
        // stemStrokes. Any other JSON is tried as a HandwritingStrokes object.
        if (rootElement.isJsonArray) {
            return parseQtResultEntityHandwriting(rootElement.asJsonArray)
        }
        return runCatching {
            gson.fromJson(json, HandwritingStrokes::class.java)
        }.getOrNull()
    }

    private fun parseQtResultEntityHandwriting(array: JsonArray): HandwritingStrokes? {
        var stemStroke: String? = null
        val answerStrokes = mutableListOf<StrokeEntry>()
        array.forEach { element ->
            val answerObject: JsonObject = element.takeIf { it.isJsonObject }?.asJsonObject ?: return@forEach
            // Only the first non-blank stemStrokes is kept, and later objects cannot overwrite it.
            if (stemStroke == null) {
                stemStroke = answerObject.get("stemStrokes")
                    ?.takeUnless { it.isJsonNull }
                    ?.asString
                    ?.takeIf { it.isNotBlank() }
            }
            // Objects that fail to map onto QTResultEntity are skipped, but any stemStrokes
            // already read from them is kept.
            val entity = runCatching { gson.fromJson(answerObject, QTResultEntity::class.java) }.getOrNull() ?: return@forEach
            entity.stuReply?.takeIf { it.isNotBlank() }?.let { reply ->
                answerStrokes += StrokeEntry(index = entity.index, stroke = reply)
            }
        }
        val result = HandwritingStrokes(stemStroke = stemStroke, answerStrokes = answerStrokes)
        // An array with neither a stem stroke nor any answer stroke is reported as null, not as an
        // empty result.
        return if (result.stemStroke == null && result.answerStrokes.isEmpty()) null else result
    }

    private fun sanitizeForTransport(collected: CollectedAnswers) {
        collected.stemData?.stuReplyCachedBitmapPath = null
        collected.answers.forEach { answer ->
            answer.stuReplyCachedBitmapPath = null
        }
    }

    /**
     * Wraps a stem stroke, path or URL in a blank entity, so read paths can hand it over through
     * stemData.stuReply.
     */
    private fun createStemData(stemStroke: String): QTResultEntity {
        return QTResultEntity().apply {
            stuReply = stemStroke
        }
    }

    private fun QTResultEntity.shallowCopy(): QTResultEntity {
        return QTResultEntity().also { copy ->
            copy.index = index
            copy.stuReply = stuReply
            copy.stuReplyCachedBitmapPath = stuReplyCachedBitmapPath
            copy.stuReviseData = stuReviseData
            copy.tchCorrect = tchCorrect
            copy.tchCorrectTempAll = tchCorrectTempAll
            copy.tchCorrectReviseData = tchCorrectReviseData
            copy.proofreadResult = proofreadResult
            copy.inputType = inputType
            copy.isShowProofreadRed = isShowProofreadRed
            copy.isRepeatRevise = isRepeatRevise
            copy.isTchRepeatRevise = isTchRepeatRevise
            copy.isShowAnswerImg = isShowAnswerImg
            copy.isSeekHelp = isSeekHelp
            copy.sectionIndex = sectionIndex
            copy.isExhibition = isExhibition
            copy.sectionProofreadResult = sectionProofreadResult
            copy.score = score
            copy.correctScore = correctScore
            copy.isProofreadResultChanged = isProofreadResultChanged
            copy.answerImgLeftMargin = answerImgLeftMargin
            copy.answerImgTopMargin = answerImgTopMargin
            copy.answerImgScale = answerImgScale
            // The photo list is copied into a new ArrayList, so adding to or removing from it on
            // the copy does not touch the original. Its elements, and every other field assigned
            // here, stay shared with the source.
            copy.photoStuReply = photoStuReply?.let { photos -> ArrayList(photos) }
            copy.replyConfig = replyConfig
        }
    }

    private fun canContainHandwritingAnswer(questionSystemType: Int): Boolean {
        return questionSystemType != 1 &&
            questionSystemType != 2 &&
            questionSystemType != 7 &&
            questionSystemType != 9 &&
            questionSystemType != 10 &&
            questionSystemType != 11 &&
            questionSystemType != 12
    }

    /**
     * Same exclusions as canContainHandwritingAnswer, plus type 4. Type 4 can hold handwriting,
     * but it gets an answer file only when strokes are actually present.
     */
    private fun requiresAnswerFile(questionSystemType: Int): Boolean {
        return questionSystemType != 1 &&
            questionSystemType != 2 &&
            questionSystemType != 4 &&
            questionSystemType != 7 &&
            questionSystemType != 9 &&
            questionSystemType != 10 &&
            questionSystemType != 11 &&
            questionSystemType != 12
    }

    private fun collectAnswersList(
        resultDataSparse: SparseArray<QTResultEntity>?,
        questionSystemType: Int
    ): List<QTResultEntity> {
        // A null or empty array gives an empty list, which in turn makes saveCollectedToFile skip
        // the answer file.
        if (resultDataSparse == null || resultDataSparse.size() <= 0) {
            return emptyList()
        }
        // 题型 1 只取首个答案
        if (questionSystemType == 1) {
            // SparseArray keys are kept in ascending order, so this is the smallest key. Example:
            // keys {3, 5} give only the entry at key 3.
            return listOfNotNull(resultDataSparse[resultDataSparse.keyAt(0)])
        }
        val answers = mutableListOf<QTResultEntity>()
        // Walks the keys in ascending order and skips null values, so the list order follows the
        // keys, not the order of insertion.
        for (index in 0 until resultDataSparse.size()) {
            resultDataSparse[resultDataSparse.keyAt(index)]?.let { answer ->
                answers.add(answer)
            }
        }
        return answers
    }

}
