package standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.State.Answer;
import standin.State.Question;
import standin.State.User;

/**
 * Stand-in for the question-square server (qsServer, server.example:8016/v1): public and own
 * question lists, details, answers, supplements, likes, adoption, favourites, reports and the
 * Q&A statistics. Events leave messages (501-503) and first-time coin awards (605-607).
 */
final class Square {

    private Square() {
    }

    static Map<String, Object> question(State s, Question q) {
        User u = s.users.get(q.uid);
        boolean agreed = false;
        int total = 0;
        for (Answer a : q.answers) {
            agreed |= a.agree && !a.deleted;
            total += a.deleted ? 0 : 1;
        }
        return State.m("F_question_id", String.valueOf(q.id), "F_question_user_center_id", q.uid,
                "F_question_user_nickname", u.nickname, "F_question_user_avatarurl", s.avatar(u),
                "F_question_content_text", q.text, "F_question_content_image_url", q.img,
                "F_question_subject_id", q.subject, "F_question_grade_id", q.grade,
                "F_create_datetime", State.fmt(q.created), "F_question_create_datetime", State.fmt(q.created),
                "F_question_answer_total", total, "F_question_delete", q.deleted ? 1 : 0, "F_question_agree", agreed ? 1 : 0);
    }

    static Map<String, Object> answer(State s, Answer a, String viewer) {
        User u = s.users.get(a.uid);
        return State.m("F_answer_id", String.valueOf(a.id), "F_answer_user_id", a.uid, "F_answer_user_nickname", u.nickname,
                "F_answer_user_avatarurl", s.avatar(u), "F_answer_content_text", a.text, "F_answer_content_image_url", a.img,
                "F_create_datetime", State.fmt(a.created), "F_answer_create_datetime", State.fmt(a.created),
                "F_answer_agree", a.agree ? 1 : 0, "F_answer_up", a.ups.contains(viewer) ? 1 : 0, "F_answer_up_total", a.ups.size());
    }

    /** The message fields of a question event. */
    static Object[] event(Question q, Answer a) {
        return new Object[]{"F_question_id", String.valueOf(q.id), "F_question_subject_id", q.subject,
                "F_question_grade_id", q.grade, "F_question_content_text", q.text, "F_question_content_image_url", q.img,
                "F_question_create_datetime", State.fmt(q.created), "F_answer_id", a == null ? "" : String.valueOf(a.id),
                "F_answer_content_text", a == null ? "" : a.text, "F_answer_content_image_url", a == null ? "" : a.img,
                "F_answer_create_datetime", a == null ? "" : State.fmt(a.created)};
    }

    static String image(State s, Backend.Req r, String field) {
        byte[] img = r.files.get(field);
        if (img == null && !r.files.isEmpty()) {
            img = r.files.values().iterator().next();
        }
        if (img == null || img.length == 0) {
            return "";
        }
        String name = "qs-" + s.next() + ".jpg";
        s.files.put(name, new Backend.Blob(img, "image/jpeg"));
        return State.FILES + name;
    }

    static Object http(State s, Backend.Req r) {
        int lim = Math.min(20, Math.max(1, State.num(r.p("limit"), 20)));
        if (r.is("GET", "/v1/question/publicQuestionList")) {
            int last = State.num(r.p("lastQuestionId"), Integer.MAX_VALUE), grade = State.num(r.p("gradeId"), 0);
            int subject = State.num(r.p("subjectId"), 0);
            boolean primary = r.p("primarySchool").equals("1");
            List<Map<String, Object>> l = new ArrayList<>();
            for (Question q : newest(s)) {
                if (!q.deleted && q.id < last && (grade == 0 || q.grade == grade) && (!primary || q.grade <= 6)
                        && (subject == 0 || q.subject == subject) && l.size() < lim) {
                    l.add(question(s, q));
                }
            }
            return State.ok("F_question_list", l);
        }
        Question q = s.questions.get(State.num(r.p("questionId"), -1));
        if (r.is("GET", "/v1/question/publicQuestionDetail") || r.is("GET", "/v1/answer/answerList")) {
            if (q == null) {
                return State.err(-10, "问题不存在");
            }
            if (q.deleted) {
                return State.err(-203, "问题已被删除");
            }
            boolean detail = r.path.contains("Detail");
            int last = State.num(r.p("lastAnswerId"), 0);
            List<Map<String, Object>> l = new ArrayList<>();
            for (int pass = detail ? 0 : 1; pass < 2; pass++) {
                for (Answer a : q.answers) {
                    if (!a.deleted && (pass == 0 ? a.agree : !a.agree && a.id > last) && l.size() < lim) {
                        l.add(answer(s, a, r.p("uid")));
                    }
                }
            }
            if (!detail) {
                return State.ok("F_answer_list", l);
            }
            String fav = "";
            for (Map<String, Object> f : s.favorites) {
                fav = f.get("qid").equals(q.id) && f.get("uid").equals(r.p("uid")) ? (String) f.get("F_favorite_id") : fav;
            }
            return State.ok("F_question", question(s, q), "F_answer_list", l, "F_closely_list", q.closely, "F_favorite_id", fav);
        }
        User u = s.auth(r);
        if (u == null && r.is("GET", "/v1/question/favoriteList")) {
            // The app signs this list with its package, as the detail, so it is served by the uid it names.
            u = s.users.get(r.p("uid"));
        }
        if (u == null) {
            return s.stale();
        }
        if (r.is("POST", "/v1/question/")) {
            String img = image(s, r, "questionImg");
            if (r.p("content").trim().isEmpty() && img.isEmpty()) {
                return State.err(-10, "内容为空");
            }
            Question n = s.ask(u.uid, r.p("content"), img, State.num(r.p("subjectId"), 0), State.num(r.p("gradeId"), 0));
            s.award(u, "605", "首次提问奖励%d个金币");
            return State.ok("F_question_id", String.valueOf(n.id));
        }
        if (r.is("GET", "/v1/question/selfQuestionList") || r.is("GET", "/v1/answer/selfAnswerList")) {
            boolean mine = r.path.contains("selfQuestion");
            int last = State.num(r.p("lastQuestionId"), Integer.MAX_VALUE);
            List<Map<String, Object>> l = new ArrayList<>();
            for (Question x : newest(s)) {
                boolean answered = false;
                for (Answer a : x.answers) {
                    answered |= a.uid.equals(u.uid) && !a.deleted;
                }
                if ((mine ? x.uid.equals(u.uid) && !x.deleted : answered) && x.id < last && l.size() < lim) {
                    Map<String, Object> j = question(s, x);
                    j.put("F_question_answer_total", String.valueOf(j.get("F_question_answer_total")));
                    l.add(j);
                }
            }
            return State.ok(mine ? "F_question_list" : "F_list", l);
        }
        if (r.is("GET", "/v1/answer/selfAnswerAgreeList") || r.is("GET", "/v1/question/favoriteList")) {
            boolean fav = r.path.contains("favorite");
            int last = State.num(r.p(fav ? "lastFavoriteId" : "lastAnswerId"), Integer.MAX_VALUE);
            List<Map<String, Object>> l = new ArrayList<>();
            if (fav) {
                for (int i = s.favorites.size() - 1; i >= 0 && l.size() < lim; i--) {
                    Map<String, Object> f = s.favorites.get(i);
                    if (f.get("uid").equals(u.uid) && State.num((String) f.get("F_favorite_id"), 0) < last) {
                        Map<String, Object> j = question(s, s.questions.get((Integer) f.get("qid")));
                        j.put("F_favorite_id", f.get("F_favorite_id"));
                        j.put("F_create_datetime", f.get("F_create_datetime"));
                        l.add(j);
                    }
                }
            } else {
                for (Question x : newest(s)) {
                    for (Answer a : x.answers) {
                        if (a.uid.equals(u.uid) && a.agree && !a.deleted && a.id < last && l.size() < lim) {
                            Map<String, Object> j = question(s, x);
                            j.putAll(answer(s, a, u.uid));
                            l.add(j);
                        }
                    }
                }
            }
            return State.ok("F_list", l);
        }
        if (r.is("GET", "/v1/questionAnswerStatistic/interlocutionTotal")) {
            int[] c = new int[4];
            for (Question x : s.questions.values()) {
                c[0] += x.uid.equals(u.uid) && !x.deleted ? 1 : 0;
                for (Answer a : x.answers) {
                    c[1] += a.uid.equals(u.uid) && !a.deleted ? 1 : 0;
                    c[2] += a.uid.equals(u.uid) && !a.deleted && a.agree ? 1 : 0;
                }
            }
            for (Map<String, Object> f : s.favorites) {
                c[3] += f.get("uid").equals(u.uid) ? 1 : 0;
            }
            return State.ok("F_question_total", c[0], "F_answer_total", c[1], "F_answer_agree_total", c[2], "F_favorite_total", c[3]);
        }
        if (r.is("POST", "/v1/report/")) {
            if (r.p("reportId").isEmpty()) {
                return State.err(-10, "参数错误");
            }
            s.reports.add(State.m("uid", u.uid, "type", r.p("reportType"), "id", r.p("reportId"), "content", r.p("content")));
            return State.ok();
        }
        if (r.is("PUT", "/v1/question/favorite")) {
            for (Map<String, Object> f : s.favorites) {
                if (f.get("F_favorite_id").equals(r.p("favoriteId")) && f.get("uid").equals(u.uid)) {
                    s.favorites.remove(f);
                    return State.ok();
                }
            }
            return State.err(-1, "收藏不存在");
        }
        Answer a = s.answers.get(State.num(r.p("answerId"), -1));
        if (a != null && !a.deleted) {
            if (r.is("POST", "/v1/answer/up") || r.is("PUT", "/v1/answer/up")) {
                boolean changed = r.method.equals("POST") ? a.ups.add(u.uid) : a.ups.remove(u.uid);
                return changed ? State.ok() : State.err(-1, r.method.equals("POST") ? "已经赞过了" : "还没有赞过");
            }
            if (r.is("PUT", "/v1/answer/")) {
                if (!a.uid.equals(u.uid)) {
                    return State.err(-1, "只能删除自己的回答");
                }
                a.deleted = true;
                return State.ok();
            }
            if (r.is("POST", "/v1/answer/agree")) {
                for (Answer x : a.q.answers) {
                    if (x.agree && !x.deleted) {
                        return State.err(-1, "已经采纳过答案了");
                    }
                }
                if (!a.q.uid.equals(u.uid) || a.uid.equals(u.uid) || a.q.deleted) {
                    return State.err(-1, "不能采纳这个回答");
                }
                a.agree = true;
                s.inform(a.uid, 2, "502", "你的回答被采纳了", event(a.q, a));
                s.award(s.users.get(a.uid), "607", "首次被采纳奖励%d个金币");
                return State.ok();
            }
        }
        if (q == null || q.deleted) {
            return q == null ? State.err(-10, "问题不存在") : State.err(-203, "问题已被删除");
        }
        if (r.is("PUT", "/v1/question/")) {
            if (!q.uid.equals(u.uid)) {
                return State.err(-1, "只能删除自己的问题");
            }
            q.deleted = true;
            return State.ok();
        }
        if (r.is("POST", "/v1/question/favorite")) {
            for (Map<String, Object> f : s.favorites) {
                if (f.get("qid").equals(q.id) && f.get("uid").equals(u.uid)) {
                    return State.ok("F_favorite_id", f.get("F_favorite_id"));
                }
            }
            String id = String.valueOf(s.next());
            s.favorites.add(State.m("F_favorite_id", id, "uid", u.uid, "qid", q.id, "F_create_datetime", State.fmt(s.now())));
            return State.ok("F_favorite_id", id);
        }
        if (r.is("POST", "/v1/answer/") || r.is("POST", "/v1/question/closely")) {
            boolean closely = r.path.endsWith("closely");
            String img = image(s, r, closely ? "questionImg" : "answerImg");
            if (r.p("content").trim().isEmpty() && img.isEmpty()) {
                return State.err(-10, "内容为空");
            }
            if (closely) {
                if (!q.uid.equals(u.uid) || q.closely.size() >= 10) {
                    return State.err(-1, "不能追问");
                }
                q.closely.add(State.m("F_closely_id", String.valueOf(s.next()), "F_content_text", r.p("content"),
                        "F_content_image_url", img, "F_create_datetime", State.fmt(s.now())));
                Set<String> to = new LinkedHashSet<>();
                for (Answer x : q.answers) {
                    if (!x.deleted) {
                        to.add(x.uid);
                    }
                }
                for (String uid : to) {
                    s.inform(uid, 2, "503", "你回答的问题有了追加", event(q, null));
                }
                return State.ok();
            }
            if (q.uid.equals(u.uid)) {
                return State.err(-1, "不能回答自己的问题");
            }
            Answer n = s.answer(q, u.uid, r.p("content"), img);
            s.inform(q.uid, 2, "501", "你的问题有了新的回答", event(q, n));
            s.award(u, "606", "首次回答奖励%d个金币");
            return State.ok("F_answer_id", String.valueOf(n.id));
        }
        return null;
    }

    static List<Question> newest(State s) {
        List<Question> l = new ArrayList<>(s.questions.values());
        java.util.Collections.reverse(l);
        return l;
    }
}
