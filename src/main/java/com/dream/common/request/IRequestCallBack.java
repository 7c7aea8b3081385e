package com.dream.common.request;

/**
 * The request library's name for com.dralatro.IRequestCallBack: onSuccess with the parsed result,
 * onFailed with the Volley error.
 */
public interface IRequestCallBack<Result> extends com.dralatro.IRequestCallBack<Result> {
}
