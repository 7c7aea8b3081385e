/*
 * Gson model that adds the F_answer_list answers to the BaseResp fields.
 */
package com.dralatro.oneononetutor.square.contract;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A further page of a question's answers.
 */
public class AnswerListResp extends BaseResp {
    /**
     * Starts empty, so a reply without F_answer_list gives an empty list rather than null.
     */
    @Expose
    @SerializedName("F_answer_list")
    private List<Answer> answersList = new ArrayList<>();

    public List<Answer> getAnswersList() {
        return answersList;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
