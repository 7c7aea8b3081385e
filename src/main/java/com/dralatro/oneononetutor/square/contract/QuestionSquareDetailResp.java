package com.dralatro.oneononetutor.square.contract;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A question's detail: the question, its supplements, the first page of answers (an adopted one
 * first) and the viewer's favorite id ("" when not collected).
 */
public class QuestionSquareDetailResp extends BaseResp {
    @Expose
    @SerializedName("F_question")
    private Question question;

    @Expose
    @SerializedName("F_closely_list")
    private List<QuestionClosely> closelies = new ArrayList<>();

    @Expose
    @SerializedName("F_answer_list")
    private List<Answer> answers = new ArrayList<>();

    @Expose
    @SerializedName("F_favorite_id")
    private String favoriteId;

    public Question getQuestion() {
        return question;
    }

    public List<QuestionClosely> getCloselies() {
        return closelies;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public String getFavoriteId() {
        return favoriteId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
