package com.dralatro.oneononetutor.square.contract;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the user's favorited questions, newest favorite first. Null when F_list is absent.
 */
public class QuestionListForFavResp extends BaseResp {
    @Expose
    @SerializedName("F_list")
    private List<Favorite> favoriteList;

    public List<Favorite> getFavoriteList() {
        return favoriteList;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
