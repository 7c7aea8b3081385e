package com.dream.common.request;

import android.content.Context;

/**
 * A request that can send itself; tag lets the caller cancel it later.
 */
public interface IRequest {

    void execute(Context ctx, Object tag);
}
