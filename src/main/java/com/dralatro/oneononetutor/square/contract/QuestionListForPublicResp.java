package com.dralatro.oneononetutor.square.contract;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of the public square's questions, newest first.
 */
public class QuestionListForPublicResp extends BaseResp {
    /**
     * An ArrayList: the square adapter keeps it as one.
     */
    @Expose
    @SerializedName("F_question_list")
    private ArrayList<Question> questionList = new ArrayList<>();

    public ArrayList<Question> getQuestionList() {
        return questionList;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
