package com.dralatro.oneononetutor.square.contract;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to collecting a question: the favorite id that uncollecting sends back.
 */
public class CollectionResp extends BaseResp {
    @Expose
    @SerializedName("F_favorite_id")
    private String favoriteId;

    public String getFavoriteId() {
        return favoriteId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
