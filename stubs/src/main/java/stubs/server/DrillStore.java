// Stands in for the daily-drill service's logic and storage (question bank, attempts, points, streaks, leaderboard).
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** Every figure is computed from the stored attempts by these rules. Not thread-safe: callers lock it. */
final class DrillStore {
    /** Points of the first attempt at a question on its day. */
    static final int BASE_POINTS = 10;
    /** Extra points when that first attempt is correct / half correct. */
    static final int BONUS_CORRECT = 10, BONUS_HALF = 5;
    /** Points of every later attempt (redo) at the same question on the same day; no bonus. */
    static final int REDO_POINTS = 2;
    // Result of a question = its latest attempt. Streak = consecutive days with at least one attempt in the
    // subject, ending on the given day (or the day before, while the given day has none yet).
    // Correct rate = questions answered correctly / questions done, in percent, rounded down.
    // Day result (proofreadResult): 1 every answered question correct, 2 none correct or half correct, 3 otherwise.
    static final String CORRECT = "correct", INCORRECT = "incorrect", HALF = "halfCorrect", SEEDED = "*";

    static final class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    static final class Attempt {
        String school, user, date, questionId, answerContent, noteContent, result, systemResult, clientResult;
        int subject, index, checkType, base, bonus;
        long costTime, submitTime;
    }

    static final class State {
        List<Attempt> attempts = new ArrayList<>();
        List<JsonObject> feedback = new ArrayList<>();
        Map<String, String> names = new HashMap<>();
    }

    /** Figures of one pupil, subject and day. */
    final class Day {
        JsonObject group;
        int total, done, correct, base, bonus;
        final Map<String, List<Attempt>> tries = new LinkedHashMap<>();
        int proofread() { return done == 0 ? 0 : correct == done ? 1 : correct == 0 && halves() == 0 ? 2 : 3; }
        int halves() { return (int) tries.values().stream().filter(l -> HALF.equals(last(l).result)).count(); }
        String status() { return done == 0 ? null : proofread() == 1 ? CORRECT : proofread() == 2 ? INCORRECT : HALF; }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final Map<Integer, JsonObject> subjects = new LinkedHashMap<>();
    private final Map<String, JsonObject[]> questionIndex = new HashMap<>(); // id -> {subject, group, question}
    private final List<Attempt> seeded = new ArrayList<>();
    private final Map<String, String> classNames = new HashMap<>(), seedNames = new HashMap<>();
    private final LocalDate launch;
    private final File stateFile;
    private State state = new State();

    DrillStore(File stateDir) throws IOException {
        try (InputStream in = DrillStore.class.getResourceAsStream("drill-data.json")) {
            if (in == null) throw new IllegalStateException("stubs/server/drill-data.json is not on the class path");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        LocalDate start = LocalDate.now();
        launch = start.minusDays(data.get("launchDaysAgo").getAsInt());
        for (JsonElement s : data.getAsJsonArray("subjects")) {
            JsonObject subject = s.getAsJsonObject();
            subjects.put(subject.get("subject").getAsInt(), subject);
            for (JsonElement g : subject.getAsJsonArray("groups"))
                for (JsonElement q : g.getAsJsonObject().getAsJsonArray("questions"))
                    questionIndex.put(str(q.getAsJsonObject(), "questionId", ""), new JsonObject[]{subject, g.getAsJsonObject(), q.getAsJsonObject()});
        }
        for (JsonElement p : data.getAsJsonArray("pupils")) seedPupil(p.getAsJsonObject(), start);
        stateFile = stateDir == null ? null : new File(stateDir, "state.json");
        if (stateFile != null && stateFile.isFile())
            state = gson.fromJson(Files.readString(stateFile.toPath()), State.class);
    }

    private void seedPupil(JsonObject p, LocalDate start) {
        String user = str(p, "userId", "");
        seedNames.put(user, str(p, "name", user));
        classNames.put(user, str(p, "className", ""));
        for (Map.Entry<String, JsonElement> h : p.getAsJsonObject("history").entrySet()) {
            String days = h.getValue().getAsString();
            for (int i = 0; i < days.length(); i++) {
                char c = days.charAt(i);
                JsonObject group = groupFor(Integer.parseInt(h.getKey()), start.minusDays(i));
                if (c == '.' || group == null) continue;
                for (JsonElement q : group.getAsJsonArray("questions")) {
                    Attempt a = new Attempt();
                    a.school = SEEDED; a.user = user; a.subject = Integer.parseInt(h.getKey());
                    a.date = start.minusDays(i).toString(); a.questionId = str(q.getAsJsonObject(), "questionId", "");
                    a.result = c == 'C' ? CORRECT : c == 'H' ? HALF : INCORRECT;
                    a.answerContent = "{\"answerType\":2,\"scene\":4,\"studentAnswer\":\"[]\"}";
                    a.costTime = 90_000; a.submitTime = millis(start.minusDays(i), LocalTime.of(19, 30));
                    score(a, 1);
                    seeded.add(a);
                }
            }
        }
    }

    // ---------------------------------------------------------------- API

    JsonElement call(String op, String school, String user, JsonObject p) {
        int subject = num(p, "subject", 2);
        switch (op) {
            case "badge/status": return badge(school, user, date(p));
            case "today": return today(school, user, subject, date(p));
            case "submit": return submit(school, user, p);
            case "points/summary": return pointsSummary(school, user, subject);
            case "points": return points(school, user, subject, month(p));
            case "history/stats": return stats(school, user, subject, month(p));
            case "detail": return detail(school, user, subject, date(p));
            case "launch-date": { JsonObject o = new JsonObject(); o.addProperty("launchDate", launch.toString()); return o; }
            case "leaderboard": return leaderboard(school, user, subject, month(p));
            case "feedback/config": return data.get("feedbackConfig");
            case "feedback": return feedback(school, user, p);
            default: throw new ApiError(404, "no such path: " + op);
        }
    }

    private JsonElement badge(String school, String user, LocalDate date) {
        JsonObject o = new JsonObject();
        o.addProperty("date", date.toString());
        o.addProperty("studentId", parseLong(user));
        JsonArray list = new JsonArray();
        for (JsonObject s : subjects.values()) {
            Day d = day(school, user, s.get("subject").getAsInt(), date);
            JsonObject b = new JsonObject();
            b.addProperty("subject", s.get("subject").getAsInt());
            b.addProperty("subjectName", str(s, "subjectName", ""));
            b.addProperty("totalCount", d.total);
            b.addProperty("completedCount", d.done);
            b.addProperty("badgeCount", Math.max(0, d.total - d.done));
            b.addProperty("hasUnfinished", d.total > d.done);
            list.add(b);
        }
        o.add("subjects", list);
        return o;
    }

    private JsonElement today(String school, String user, int subject, LocalDate date) {
        JsonArray list = new JsonArray();
        Day d = day(school, user, subject, date);
        if (d.group == null) return list;
        JsonObject t = new JsonObject();
        for (String k : new String[]{"bookId", "catalogId", "catalogName"}) if (d.group.has(k)) t.add(k, d.group.get(k));
        t.addProperty("catalogIndex", groupNumber(subject, date) + 1);
        t.addProperty("status", 1);
        JsonArray ids = new JsonArray();
        t.add("questions", questions(d, ids));
        t.add("questionIds", ids);
        list.add(t);
        return list;
    }

    private JsonElement submit(String school, String user, JsonObject p) {
        String qid = str(p, "questionId", "");
        JsonObject[] found = questionIndex.get(qid);
        int subject = num(p, "subject", 2);
        if (found == null || found[0].get("subject").getAsInt() != subject) throw new ApiError(1001, "unknown question " + qid);
        JsonObject q = found[2];
        Attempt a = new Attempt();
        a.school = school; a.user = user; a.subject = subject; a.date = date(p).toString(); a.questionId = qid;
        a.answerContent = str(p, "answer_content", ""); a.noteContent = str(p, "note_content", null);
        a.clientResult = str(p, "client_result", null); a.checkType = num(p, "check_type", 0);
        a.costTime = num(p, "cost_time", 0); a.submitTime = System.currentTimeMillis();
        judge(a, q);
        Day before = day(school, user, subject, LocalDate.parse(a.date));
        score(a, before.tries.getOrDefault(qid, List.of()).size() + 1);
        String name = str(p, "studentName", null);
        if (name != null && !name.isBlank()) state.names.put(school + "/" + user, name);
        state.attempts.add(a);
        save();
        return task(school, user, a, found[1]);
    }

    private JsonElement pointsSummary(String school, String user, int subject) {
        YearMonth m = YearMonth.now();
        JsonObject o = new JsonObject();
        o.addProperty("currentStreak", streak(school, user, subject, LocalDate.now()));
        o.addProperty("month", m.toString());
        o.addProperty("subject", subject);
        o.addProperty("totalPoints", monthSum(school, user, subject, m)[0]);
        return o;
    }

    private JsonElement points(String school, String user, int subject, YearMonth m) {
        JsonArray details = new JsonArray();
        int base = 0, bonus = 0;
        for (LocalDate d = m.atDay(1); !d.isAfter(m.atEndOfMonth()); d = d.plusDays(1)) {
            Day day = day(school, user, subject, d);
            base += day.base; bonus += day.bonus;
            JsonObject i = new JsonObject();
            i.addProperty("date", d.toString());
            i.addProperty("baseScore", day.base);
            i.addProperty("bonusScore", day.bonus);
            i.addProperty("dayTotalScore", day.base + day.bonus);
            i.addProperty("checkStatus", day.group == null ? "NO_QUESTION" : day.done == 0 ? "ABSENT" : day.done < day.total ? "PARTIAL" : "DONE");
            if (day.done > 0) {
                i.addProperty("proofreadResult", day.proofread());
                i.addProperty("selfCheckStatus", day.status());
                i.addProperty("streak", streak(school, user, subject, d));
            }
            i.addProperty("totalCount", day.total);
            i.addProperty("completedCount", day.done);
            i.addProperty("correctCount", day.correct);
            i.addProperty("wrongCount", day.done - day.correct);
            details.add(i);
        }
        JsonObject o = new JsonObject();
        o.addProperty("basePoints", base);
        o.addProperty("bonusPoints", bonus);
        o.addProperty("totalPoints", base + bonus);
        o.addProperty("currentStreak", streak(school, user, subject, LocalDate.now()));
        o.addProperty("month", m.toString());
        o.addProperty("subject", subject);
        o.add("details", details);
        return o;
    }

    private JsonElement stats(String school, String user, int subject, YearMonth m) {
        int[] sum = monthSum(school, user, subject, m);
        LocalDate today = LocalDate.now();
        int weekWrong = wrongBetween(school, user, subject, today.minusDays(6), today);
        int streak = streak(school, user, subject, asOf(m));
        JsonObject o = new JsonObject();
        o.addProperty("done", sum[1]);
        o.addProperty("correct", sum[2]);
        o.addProperty("wrong", sum[1] - sum[2]);
        o.addProperty("correctRate", rate(sum[2], sum[1]));
        o.addProperty("totalDays", sum[3]);
        o.addProperty("streak", streak);
        o.addProperty("streakDays", streak);
        o.addProperty("streakDesc", "已连续打卡" + streak + "天");
        o.addProperty("weeklyWrong", weekWrong);
        o.addProperty("weeklyWrongChange", weekWrong - wrongBetween(school, user, subject, today.minusDays(13), today.minusDays(7)));
        Integer rank = rankOf(ranking(school, user, subject, m), user);
        if (rank != null) o.addProperty("rank", rank);
        return o;
    }

    private JsonElement detail(String school, String user, int subject, LocalDate date) {
        Day d = day(school, user, subject, date);
        if (d.group == null) throw new ApiError(1004, "本日未布置练习");
        JsonArray list = questions(d, new JsonArray());
        JsonObject first = list.get(0).getAsJsonObject();
        JsonObject r = new JsonObject();
        r.addProperty("id", school + "-" + user + "-" + subject + "-" + date);
        r.addProperty("date", date.toString());
        r.addProperty("month", YearMonth.from(date).toString());
        r.addProperty("subject", subject);
        r.addProperty("subjectName", str(subjects.get(subject), "subjectName", ""));
        r.addProperty("studentId", parseLong(user));
        r.addProperty("questionId", str(first, "questionId", ""));
        for (String k : new String[]{"bookId", "catalogId"}) if (d.group.has(k)) r.add(k, d.group.get(k));
        r.addProperty("topic", str(d.group, "catalogName", ""));
        r.addProperty("points", d.base + d.bonus);
        r.addProperty("isProofread", d.done > 0);
        r.addProperty("status", d.done == 0 ? "ABSENT" : d.done < d.total ? "PARTIAL" : "DONE");
        if (d.done > 0) {
            r.addProperty("proofreadResult", d.proofread());
            r.addProperty("selfCheckStatus", d.status());
            r.addProperty("streak", streak(school, user, subject, date));
            long first0 = Long.MAX_VALUE, lastT = 0;
            for (List<Attempt> l : d.tries.values()) for (Attempt a : l) { first0 = Math.min(first0, a.submitTime); lastT = Math.max(lastT, a.submitTime); }
            r.addProperty("createTime", first0);
            r.addProperty("updateTime", lastT);
            r.addProperty("completedAt", lastT);
        }
        JsonObject o = new JsonObject();
        if (first.has("answer")) o.add("answer", first.get("answer"));
        o.add("question", first);
        o.add("questionList", list);
        o.add("record", r);
        o.addProperty("catalogName", str(d.group, "catalogName", ""));
        if (d.group.has("bookId")) o.add("bookId", d.group.get("bookId"));
        return o;
    }

    private JsonElement leaderboard(String school, String user, int subject, YearMonth m) {
        List<JsonObject> rows = ranking(school, user, subject, m);
        JsonObject me = rows.stream().filter(r -> r.get("isMe").getAsBoolean()).findFirst().orElseThrow();
        Integer last = rankOf(ranking(school, user, subject, m.minusMonths(1)), user);
        int myRank = me.get("rank").getAsInt();
        JsonObject o = new JsonObject();
        String subjectName = subjects.containsKey(subject) ? str(subjects.get(subject), "subjectName", "") : "";
        o.addProperty("boardTitle", m.getYear() + "年" + m.getMonthValue() + "月" + subjectName + "积分榜");
        o.addProperty("month", m.toString());
        o.addProperty("subject", subject);
        o.addProperty("subjectName", subjectName);
        o.addProperty("schoolId", parseLong(school));
        o.addProperty("schoolName", str(data, "schoolName", ""));
        o.addProperty("myRank", myRank);
        o.addProperty("myPoints", me.get("points").getAsInt());
        o.addProperty("myAccuracyRate", me.get("accuracyRate").getAsString());
        o.addProperty("myStreakDays", me.get("streakDays").getAsInt());
        int change = last == null ? 0 : last - myRank;
        if (last != null) o.addProperty("lastMonthRank", last);
        o.addProperty("rankChange", change);
        o.addProperty("rankChangeText", last == null ? "上月未上榜" : change > 0 ? "较上月上升" + change + "名"
                : change < 0 ? "较上月下降" + (-change) + "名" : "与上月持平");
        JsonArray list = new JsonArray();
        rows.forEach(list::add);
        o.add("list", list);
        return o;
    }

    private JsonElement feedback(String school, String user, JsonObject p) {
        JsonObject f = p.deepCopy();
        f.addProperty("schoolId", school);
        f.addProperty("userId", user);
        f.addProperty("createTime", System.currentTimeMillis());
        state.feedback.add(f);
        save();
        return new com.google.gson.JsonPrimitive("feedback-" + state.feedback.size());
    }

    // ---------------------------------------------------------------- judging and scoring

    /** Choice questions are judged against the bank's key; other questions by the pupil's own check. */
    private void judge(Attempt a, JsonObject q) {
        JsonArray entries = array(str(parse(a.answerContent), "studentAnswer", null));
        JsonArray sons = q.getAsJsonArray("sonQuestions");
        if (sons != null && sons.size() > 0) {
            int correct = 0, wrong = 0;
            boolean allChoice = true;
            for (JsonElement s : sons) {
                JsonObject son = s.getAsJsonObject();
                JsonArray childEntries = null;
                if (entries != null) for (JsonElement e : entries)
                    if (e.isJsonObject() && str(son, "questionId", "").equals(str(e.getAsJsonObject(), "questionId", null)))
                        childEntries = array(str(e.getAsJsonObject(), "studentAnswer", null));
                boolean choice = num(son, "questionSystemType", 0) == 1;
                allChoice &= choice;
                String r = choice ? choice(son, childEntries) : marks(childEntries);
                if (CORRECT.equals(r)) correct++; else if (INCORRECT.equals(r)) wrong++;
            }
            a.result = correct == sons.size() ? CORRECT : wrong == sons.size() ? INCORRECT : HALF;
            if (allChoice) a.systemResult = a.result;
        } else if (num(q, "questionSystemType", 0) == 1) {
            a.result = a.systemResult = choice(q, entries);
        } else {
            String c = a.clientResult == null ? "" : a.clientResult.toLowerCase();
            a.result = c.equals("correct") ? CORRECT : c.equals("incorrect") ? INCORRECT : c.equals("halfcorrect") ? HALF : marks(entries);
        }
    }

    /** The first answer entry's stuReply against the key, as sets of option letters (digits = 0-based options). */
    private String choice(JsonObject q, JsonArray entries) {
        JsonArray files = q.getAsJsonArray("answerFiles");
        String key = letters(files == null || files.size() == 0 ? "" : str(files.get(0).getAsJsonObject(), "answerContent", ""));
        String reply = entries == null || entries.size() == 0 || !entries.get(0).isJsonObject() ? ""
                : letters(str(entries.get(0).getAsJsonObject(), "stuReply", ""));
        if (reply.isEmpty()) return marks(entries);
        return key.equals(reply) ? CORRECT : INCORRECT;
    }

    private static String letters(String s) {
        Set<Character> set = new TreeSet<>();
        for (char c : s.toUpperCase().toCharArray()) if (c >= 'A' && c <= 'Z') set.add(c);
        if (set.isEmpty()) for (char c : s.toCharArray()) if (c >= '0' && c <= '9') set.add((char) ('A' + c - '0'));
        StringBuilder b = new StringBuilder();
        set.forEach(b::append);
        return b.toString();
    }

    /** The pupil's marks on the entries: proofreadResult 1 right, 3 half right, anything else wrong. */
    private static String marks(JsonArray entries) {
        int right = 0, half = 0, n = 0;
        if (entries != null) for (JsonElement e : entries) {
            if (!e.isJsonObject()) continue;
            n++;
            int r = num(e.getAsJsonObject(), "proofreadResult", 0);
            if (r == 1) right++; else if (r == 3) half++;
        }
        return n > 0 && right == n ? CORRECT : right + half > 0 ? HALF : INCORRECT;
    }

    private static void score(Attempt a, int index) {
        a.index = index;
        a.base = index == 1 ? BASE_POINTS : REDO_POINTS;
        a.bonus = index > 1 ? 0 : CORRECT.equals(a.result) ? BONUS_CORRECT : HALF.equals(a.result) ? BONUS_HALF : 0;
    }

    private static int proofread(String result) { return CORRECT.equals(result) ? 1 : HALF.equals(result) ? 3 : 2; }

    // ---------------------------------------------------------------- figures

    private JsonElement task(String school, String user, Attempt a, JsonObject group) {
        LocalDate date = LocalDate.parse(a.date);
        Day d = day(school, user, a.subject, date);
        if (d.group == null || !contains(d.group, a.questionId)) d.group = group; // a question submitted under another date
        JsonArray qs = questions(d, new JsonArray()), items = new JsonArray();
        for (JsonElement e : qs) {
            JsonObject q = e.getAsJsonObject(), i = new JsonObject();
            List<Attempt> l = d.tries.getOrDefault(str(q, "questionId", ""), List.of());
            i.addProperty("questionId", str(q, "questionId", ""));
            for (String k : new String[]{"catalogId", "specialBookId", "specialCatalogId"}) if (q.has(k)) i.add(k, q.get(k));
            i.addProperty("topic", str(d.group, "catalogName", ""));
            i.addProperty("hintStep", 0);
            i.addProperty("status", l.isEmpty() ? "TODO" : "DONE");
            i.addProperty("isUnlockedAnalysis", !l.isEmpty());
            if (!l.isEmpty()) {
                i.addProperty("costTime", l.stream().mapToLong(t -> t.costTime).sum());
                i.addProperty("isCorrect", CORRECT.equals(last(l).result));
                i.addProperty("selfCheckStatus", last(l).result);
            }
            i.add("questionDetail", q);
            items.add(i);
        }
        int run = 0;
        for (Attempt t : mine(school, user, a.subject)) run = CORRECT.equals(t.result) ? run + 1 : 0;
        JsonObject o = new JsonObject();
        o.addProperty("date", a.date);
        o.addProperty("studentId", parseLong(user));
        o.addProperty("subject", a.subject);
        o.addProperty("subjectName", str(subjects.get(a.subject), "subjectName", ""));
        o.addProperty("points", a.base + a.bonus);
        o.addProperty("bonusRewardDesc", a.bonus > 0 ? "答题奖励 +" + a.bonus + " 积分" : "");
        o.addProperty("totalCount", qs.size());
        o.addProperty("completedCount", d.done);
        o.addProperty("unAnsweredCount", Math.max(0, qs.size() - d.done));
        o.addProperty("correctCount", d.correct);
        o.addProperty("wrongCount", d.done - d.correct);
        o.addProperty("consecutiveCorrectCount", run);
        o.addProperty("isEffectiveStudy", d.done > 0);
        o.addProperty("streak", streak(school, user, a.subject, date));
        o.add("questions", items);
        return o;
    }

    /** The day's questions as the app's DailyDrillQuestion, each with this pupil's latest answer. */
    private JsonArray questions(Day d, JsonArray ids) {
        JsonArray out = new JsonArray();
        int n = 1;
        for (JsonElement e : d.group.getAsJsonArray("questions")) {
            JsonObject q = question(d.group, e.getAsJsonObject(), n++);
            List<Attempt> l = d.tries.getOrDefault(str(q, "questionId", ""), List.of());
            q.addProperty("status", l.isEmpty() ? "TODO" : "DONE");
            if (!l.isEmpty()) q.add("answer", answer(l));
            JsonArray sons = q.getAsJsonArray("sonQuestions");
            if (sons != null) {
                JsonArray kids = new JsonArray();
                List<String> sonIds = new ArrayList<>();
                int k = 1;
                for (JsonElement s : sons) {
                    JsonObject son = question(d.group, s.getAsJsonObject(), k++);
                    son.addProperty("parentQuestionId", str(q, "questionId", ""));
                    sonIds.add(str(son, "questionId", ""));
                    kids.add(son);
                }
                q.add("sonQuestions", kids);
                q.addProperty("sonQuestionIds", String.join(",", sonIds));
            }
            ids.add(str(q, "questionId", ""));
            out.add(q);
        }
        return out;
    }

    private static JsonObject question(JsonObject group, JsonObject bank, int index) {
        JsonObject q = bank.deepCopy();
        q.addProperty("questionIndex", index);
        if (!q.has("questionUserType")) q.addProperty("questionUserType", 1);
        q.addProperty("body", str(q, "stemContent", ""));
        q.addProperty("stemContentType", 2);
        q.addProperty("layoutType", 1);
        q.addProperty("title", str(group, "catalogName", ""));
        if (!q.has("answerContent")) { // the reference answer as text: the answer keys of its boxes
            List<String> keys = new ArrayList<>();
            if (q.has("answerFiles")) for (JsonElement f : q.getAsJsonArray("answerFiles"))
                keys.add(str(f.getAsJsonObject(), "answerContent", ""));
            q.addProperty("answerContent", String.join("；", keys));
        }
        for (String k : new String[]{"bookId", "catalogId", "catalogName", "specialBookId", "specialCatalogId"})
            if (group.has(k)) q.add(k, group.get(k));
        return q;
    }

    private static JsonObject answer(List<Attempt> l) {
        Attempt a = last(l);
        JsonObject o = new JsonObject();
        o.addProperty("answerContent", a.answerContent);
        o.addProperty("attemptIndex", a.index);
        if (a.noteContent != null) o.addProperty("noteContent", a.noteContent);
        o.addProperty("selfCheckResult", a.result);
        if (a.systemResult != null) o.addProperty("systemResult", a.systemResult);
        o.addProperty("totalTimeSeconds", (int) (l.stream().mapToLong(t -> t.costTime).sum() / 1000));
        JsonArray at = new JsonArray();
        for (Attempt t : l) {
            JsonObject i = new JsonObject();
            i.addProperty("attemptIndex", t.index);
            i.addProperty("costTime", t.costTime);
            i.addProperty("earnedPoints", t.base + t.bonus);
            i.addProperty("isCorrect", CORRECT.equals(t.result));
            i.addProperty("isRepeatRevise", t.index > 1);
            i.addProperty("proofreadResult", proofread(t.result));
            i.addProperty("selfCheckStatus", t.result);
            i.addProperty("studentAnswer", t.answerContent);
            i.addProperty("submitTime", t.submitTime);
            at.add(i);
        }
        o.add("attempts", at);
        return o;
    }

    Day day(String school, String user, int subject, LocalDate date) {
        Day d = new Day();
        d.group = groupFor(subject, date);
        d.total = d.group == null ? 0 : d.group.getAsJsonArray("questions").size();
        String ds = date.toString();
        for (Attempt a : mine(school, user, subject))
            if (a.date.equals(ds)) {
                d.tries.computeIfAbsent(a.questionId, k -> new ArrayList<>()).add(a);
                d.base += a.base; d.bonus += a.bonus;
            }
        d.done = d.tries.size();
        d.correct = (int) d.tries.values().stream().filter(l -> CORRECT.equals(last(l).result)).count();
        return d;
    }

    /** {points, questions done, questions correct, days with attempts} of a month. */
    private int[] monthSum(String school, String user, int subject, YearMonth m) {
        int[] s = new int[4];
        for (LocalDate d = m.atDay(1); !d.isAfter(m.atEndOfMonth()); d = d.plusDays(1)) {
            Day day = day(school, user, subject, d);
            s[0] += day.base + day.bonus; s[1] += day.done; s[2] += day.correct; s[3] += day.done > 0 ? 1 : 0;
        }
        return s;
    }

    private int wrongBetween(String school, String user, int subject, LocalDate from, LocalDate to) {
        int n = 0;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) { Day day = day(school, user, subject, d); n += day.done - day.correct; }
        return n;
    }

    int streak(String school, String user, int subject, LocalDate asOf) {
        Set<String> days = new LinkedHashSet<>();
        for (Attempt a : mine(school, user, subject)) days.add(a.date);
        LocalDate d = days.contains(asOf.toString()) ? asOf : asOf.minusDays(1);
        int n = 0;
        while (days.contains(d.toString())) { n++; d = d.minusDays(1); }
        return n;
    }

    /** The school's pupils (classmates of the data file included) ranked by the month's points. */
    private List<JsonObject> ranking(String school, String user, int subject, YearMonth m) {
        Set<String> users = new LinkedHashSet<>();
        for (Attempt a : all()) if (a.subject == subject && (a.school.equals(school) || a.school.equals(SEEDED))) users.add(a.user);
        users.add(user);
        List<JsonObject> rows = new ArrayList<>();
        for (String u : users) {
            String sc = seeded.stream().anyMatch(a -> a.user.equals(u)) && !u.equals(user) ? SEEDED : school;
            int[] s = monthSum(sc, u, subject, m);
            if (s[1] == 0 && !u.equals(user)) continue;
            JsonObject r = new JsonObject();
            r.addProperty("studentId", parseLong(u));
            r.addProperty("studentName", sc.equals(SEEDED) ? seedNames.get(u) : state.names.getOrDefault(sc + "/" + u, u.equals(user) ? "我" : u));
            r.addProperty("className", classNames.getOrDefault(u, ""));
            r.addProperty("schoolName", str(data, "schoolName", ""));
            r.addProperty("points", s[0]);
            r.addProperty("accuracyRate", rate(s[2], s[1]) + "%");
            r.addProperty("streakDays", streak(sc, u, subject, asOf(m)));
            r.addProperty("isMe", u.equals(user));
            r.addProperty("done", s[1]);
            rows.add(r);
        }
        rows.sort(Comparator.<JsonObject>comparingInt(r -> -r.get("points").getAsInt())
                .thenComparingInt(r -> -Integer.parseInt(r.get("accuracyRate").getAsString().replace("%", "")))
                .thenComparing(r -> r.get("studentName").getAsString()));
        for (int i = 0; i < rows.size(); i++) { rows.get(i).addProperty("rank", i + 1); rows.get(i).remove("done"); }
        return rows;
    }

    private Integer rankOf(List<JsonObject> rows, String user) {
        for (JsonObject r : rows)
            if (r.get("isMe").getAsBoolean() && r.get("points").getAsInt() > 0) return r.get("rank").getAsInt();
        return null;
    }

    // ---------------------------------------------------------------- helpers

    JsonObject groupFor(int subject, LocalDate date) {
        JsonObject s = subjects.get(subject);
        if (s == null || date.isBefore(launch)) return null;
        return s.getAsJsonArray("groups").get(groupNumber(subject, date)).getAsJsonObject();
    }

    private int groupNumber(int subject, LocalDate date) {
        return (int) (ChronoUnit.DAYS.between(launch, date) % subjects.get(subject).getAsJsonArray("groups").size());
    }

    private static boolean contains(JsonObject group, String qid) {
        for (JsonElement q : group.getAsJsonArray("questions")) if (qid.equals(str(q.getAsJsonObject(), "questionId", ""))) return true;
        return false;
    }

    private List<Attempt> all() {
        List<Attempt> l = new ArrayList<>(seeded);
        l.addAll(state.attempts);
        return l;
    }

    private List<Attempt> mine(String school, String user, int subject) {
        List<Attempt> l = new ArrayList<>();
        for (Attempt a : all()) if (a.subject == subject && a.user.equals(user) && a.school.equals(school)) l.add(a);
        return l;
    }

    private void save() {
        if (stateFile == null) return;
        try {
            File tmp = new File(stateFile.getPath() + ".tmp");
            Files.writeString(tmp.toPath(), gson.toJson(state));
            Files.move(tmp.toPath(), stateFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("cannot save " + stateFile, e);
        }
    }

    private LocalDate asOf(YearMonth m) {
        LocalDate today = LocalDate.now();
        return m.atEndOfMonth().isBefore(today) ? m.atEndOfMonth() : today;
    }

    private static LocalDate date(JsonObject p) {
        String s = str(p, "date", "");
        return s.isBlank() ? LocalDate.now() : LocalDate.parse(s.trim());
    }

    private static YearMonth month(JsonObject p) {
        String s = str(p, "month", "");
        return s.isBlank() ? YearMonth.now() : YearMonth.parse(s.trim().substring(0, 7));
    }

    private static long millis(LocalDate d, LocalTime t) { return d.atTime(t).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(); }

    private static int rate(int part, int whole) { return whole == 0 ? 0 : part * 100 / whole; }

    private static Attempt last(List<Attempt> l) { return l.get(l.size() - 1); }

    private static long parseLong(String s) {
        try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { return Math.abs((long) s.hashCode()); }
    }

    private static JsonObject parse(String json) {
        try { JsonElement e = JsonParser.parseString(json); return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(); }
        catch (RuntimeException e) { return new JsonObject(); }
    }

    private static JsonArray array(String json) {
        if (json == null) return null;
        try { JsonElement e = JsonParser.parseString(json); return e.isJsonArray() ? e.getAsJsonArray() : null; }
        catch (RuntimeException e) { return null; }
    }

    static String str(JsonObject o, String k, String def) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return def;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k, int def) {
        try { String s = str(o, k, null); return s == null || s.isBlank() ? def : (int) Double.parseDouble(s.trim()); }
        catch (NumberFormatException e) { return def; }
    }
}
