/*
 * Gson model of the post-answer reply, adding F_answer_id to the BaseResp fields.
 */
package com.dralatro.oneononetutor.square.contract;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to posting an answer: the new answer's id.
 */
public class AnswerQuestionResp extends BaseResp {
    @Expose
    @SerializedName("F_answer_id")
    private String answerId;

    public String getAnswerId() {
        return answerId;
    }

    @Override
    public String toString() {
        // A plain Gson ignores @Expose, so this JSON holds every field, inherited ones included.
        return new Gson().toJson(this);
    }
}
