/*
 * Builds and sends Volley requests for a fixed set of request type codes and reports their outcome
 * to one onRequestStateChanged listener. startRequest maps a type code to a request class, an HTTP
 * method and that type's pair of response listeners. It then cancels earlier work under the type's
 * search string and executes the new request. Callbacks reach responseSuccess or responseError
 * through the per-type listener objects, which post the type and a payload to the RefreshHandler,
 * and its handleMessage turns each message into an endRequest or cancelRequest call. The listener
 * is read at each callback, so it must be set before startRequest to see every notification.
 */
package com.dralatro.oneononetutor.helper;

import android.content.Context;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.api.RefreshHandler;
import com.dralatro.oneononetutor.api.RequestManager;
import com.dralatro.oneononetutor.bean.BaseBean;
import com.dralatro.oneononetutor.data.AppEn;
import com.dralatro.oneononetutor.request.BannerListRequest;
import com.dralatro.oneononetutor.request.CasualLookVersionRequest;
import com.dralatro.oneononetutor.request.CoinRequest;
import com.dralatro.oneononetutor.request.HelpListRequest;
import com.dralatro.oneononetutor.request.LoginRequest;
import com.dralatro.oneononetutor.request.LogoutRequest;
import com.dralatro.oneononetutor.request.MessageListRequest;
import com.dralatro.oneononetutor.request.MessagePublicListRequest;
import com.dralatro.oneononetutor.request.MessageTotalRequest;
import com.dralatro.oneononetutor.request.PayCoinRequest;
import com.dralatro.oneononetutor.request.QAStatisticRequest;
import com.dralatro.oneononetutor.request.QSPersonalListRequest;
import com.dralatro.oneononetutor.request.QSQuestionDetailRequest;
import com.dralatro.oneononetutor.request.QSSquareListRequest;
import com.dralatro.oneononetutor.request.SetMessageHadReadListRequest;

import java.util.HashMap;

/**
 * 请求工具类
 * 用来执行请求，并调用success和error回调处理结果信息
 */

public class RequestHelper {
    private static final String TAG = "RequestHelper";

    /**
     * Has no case in startRequest's switch, so passing it only logs the unknown-type error and
     * sends nothing.
     */
    public static final int TYPE_TEACHERS = 0x100;
    /**
     * The MSG_ codes are the what values posted to the handler, and MSG_SUCCESS, MSG_ERROR and
     * MSG_REQUEST_ERROR are passed on as endRequest's what argument. Their range does not overlap
     * the TYPE_ codes, which travel separately as the type.
     */
    public static final int MSG_SUCCESS = 0x255;
    public static final int MSG_ERROR = 0x256;
    public static final int MSG_CANCEL = 0x257;
    public static final int MSG_REQUEST_ERROR = 0x258;

    /**
     * Each SEARCH_ string pairs with the TYPE_ code below it: startRequest gives it to
     * RequestManager both when cancelling and when executing, and cancelRequest(Context) uses
     * three of them.
     */
    public static final String SEARCH_TA_COINS = "getCoins";
    public static final int TYPE_COINS = 0x101;

    public static final String SEARCH_TA_LOGIN = "user login";
    public static final int TYPE_LOGIN = 0x102;

    public static final String SEARCH_TA_CASUALLOOK_VERSION = "casual version";
    public static final int TYPE_CASUALLOOK_VERSION = 0x10a;

    public static final String SEARCH_TA_GET_PAG_COIN = "get pay coin";
    public static final int TYPE_GET_PAG_COIN = 0x10e;

    public static final String SEARCH_TA_LOGOUT = "log out";
    public static final int TYPE_LOGOUT = 0x10f;

    public static final String SEARCH_QS_GET_SQUARE_LIST = "QS_GET_SQUARE_LIST";
    public static final int TYPE_QS_GET_SQUARE_LIST = 0x110;
    public static final String SEARCH_QS_GET_PERSONAL_LIST = "QS_GET_PERSONAL_LIST";
    public static final int TYPE_QS_GET_PERSONAL_LIST = 0x111;
    public static final String SEARCH_QS_GET_QUESTION_DETAIL = "QS_GET_QUESTION_DETAIL";
    public static final int TYPE_QS_GET_QUESTION_DETAIL = 0x112;
    public static final String SEARCH_QS_GET_NORMAL_QUESTION_DETAIL = "QS_GET_NORMAL_QUESTION_DETAIL";
    public static final int TYPE_QS_GET_NORMAL_QUESTION_DETAIL = 0x113;

    public static final String SEARCH_TA_GET_QA_STATISIC = "get QA statistic";
    public static final int TYPE_GET_QA_STATISIC = 0x116;
    public static final String SEARCH_TA_GET_MEESSAGE_TOTAL = "get message total";
    public static final int TYPE_GET_MEESSAGE_TOTAL = 0x117;
    public static final String SEARCH_TA_GET_MEESSAGE_LIST = "get message list";
    public static final int TYPE_GET_MEESSAGE_LIST = 0x118;
    public static final String SEARCH_TA_GET_MEESSAGE_PUBLIC_LIST = "get message public list";
    public static final int TYPE_GET_MEESSAGE_PUBLIC_LIST = 0x119;
    public static final String SEARCH_TA_SET_MEESSAGE_HAD_READ = "set message had read";
    public static final int TYPE_SET_MEESSAGE_HAD_READ = 0x11a;
    public static final String SEARCH_TA_HELP_LIST = "help list";
    public static final int TYPE_HELP_LIST = 0x11b;
    public static final String SEARCH_TA_BANNER_LIST = "banner list";
    public static final int TYPE_BANNER_LIST = 0x11c;

    /**
     * One error and one success listener per request type, created once per helper and reused for
     * every request of that type; each carries its type code, so the result is reported under that
     * type.
     */
    RespErrorListener errorCoin = new RespErrorListener(TYPE_COINS);
    RespSuccessListener successCoin = new RespSuccessListener(TYPE_COINS);

    RespErrorListener errorLogin = new RespErrorListener(TYPE_LOGIN);
    RespSuccessListener successLogin = new RespSuccessListener(TYPE_LOGIN);

    RespErrorListener errorCasualLook = new RespErrorListener(TYPE_CASUALLOOK_VERSION);
    RespSuccessListener successCasualLook = new RespSuccessListener(TYPE_CASUALLOOK_VERSION);

    RespErrorListener errorLogout = new RespErrorListener(TYPE_LOGOUT);
    RespSuccessListener successLogout = new RespSuccessListener(TYPE_LOGOUT);

    RespErrorListener errorGetPayCoin = new RespErrorListener(TYPE_GET_PAG_COIN);
    RespSuccessListener successGetPayCoin = new RespSuccessListener(TYPE_GET_PAG_COIN);

    RespErrorListener errorGetPersonalList = new RespErrorListener(TYPE_QS_GET_PERSONAL_LIST);
    RespSuccessListener successGetPersonalList = new RespSuccessListener(TYPE_QS_GET_PERSONAL_LIST);

    RespErrorListener errorGetSquareList = new RespErrorListener(TYPE_QS_GET_SQUARE_LIST);
    RespSuccessListener successGetSquareList = new RespSuccessListener(TYPE_QS_GET_SQUARE_LIST);

    RespErrorListener errorGetQSDetail = new RespErrorListener(TYPE_QS_GET_QUESTION_DETAIL);
    RespSuccessListener successGetQSDetail = new RespSuccessListener(TYPE_QS_GET_QUESTION_DETAIL);

    RespErrorListener errorGetQSNormalDetail = new RespErrorListener(TYPE_QS_GET_NORMAL_QUESTION_DETAIL);
    RespSuccessListener successGetQSNormalDetail = new RespSuccessListener(TYPE_QS_GET_NORMAL_QUESTION_DETAIL);

    RespErrorListener errorQAStatistic = new RespErrorListener(TYPE_GET_QA_STATISIC);
    RespSuccessListener successQAStatistic = new RespSuccessListener(TYPE_GET_QA_STATISIC);

    RespErrorListener errorMessageTotal = new RespErrorListener(TYPE_GET_MEESSAGE_TOTAL);
    RespSuccessListener successMessageTotal = new RespSuccessListener(TYPE_GET_MEESSAGE_TOTAL);

    RespErrorListener errorMessageList = new RespErrorListener(TYPE_GET_MEESSAGE_LIST);
    RespSuccessListener successMessageList = new RespSuccessListener(TYPE_GET_MEESSAGE_LIST);

    RespErrorListener errorMessagePublicList = new RespErrorListener(TYPE_GET_MEESSAGE_PUBLIC_LIST);
    RespSuccessListener successMessagePublicList = new RespSuccessListener(TYPE_GET_MEESSAGE_PUBLIC_LIST);

    RespErrorListener errorSetMessageHadRead = new RespErrorListener(TYPE_SET_MEESSAGE_HAD_READ);
    RespSuccessListener successSetMessageHadRead = new RespSuccessListener(TYPE_SET_MEESSAGE_HAD_READ);

    RespErrorListener errorHelpList = new RespErrorListener(TYPE_HELP_LIST);
    RespSuccessListener successHelpList = new RespSuccessListener(TYPE_HELP_LIST);

    RespErrorListener errorBannerList = new RespErrorListener(TYPE_BANNER_LIST);
    RespSuccessListener successBannerList = new RespSuccessListener(TYPE_BANNER_LIST);

    /**
     * Single receiver of all notifications; while it is null the handler only logs each result.
     */
    onRequestStateChanged listener;
    /**
     * arg1 holds the request type and obj the payload: a BaseBean for MSG_SUCCESS and MSG_ERROR,
     * and an error string for MSG_REQUEST_ERROR.
     */
    RefreshHandler handler = new RefreshHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SUCCESS:
                    LogHelper.LOGI(TAG, "success msg.arg1-->" + msg.arg1);
                    if (listener != null) {
                        listener.endRequest("success", msg.arg1, MSG_SUCCESS, msg.obj);
                    }
                    break;
                case MSG_ERROR:
                    LogHelper.LOGI(TAG, "error msg.arg1-->" + msg.arg1);
                    if (listener != null) {
                        listener.endRequest("error", msg.arg1, MSG_ERROR, msg.obj);
                    }
                    break;
                case MSG_CANCEL:
                    LogHelper.LOGI(TAG, "cancel msg.arg1-->" + msg.arg1);
                    if (listener != null) {
                        // Cancel notifications carry no type, so the listener cannot tell which
                        // request was cancelled.
                        listener.cancelRequest("cancelRequest");
                    }
                    break;
                case MSG_REQUEST_ERROR:
                    LogHelper.LOGI(TAG, "request error msg.arg1-->" + msg.arg1);
                    if (listener != null) {
                        // A failure reported inside a BaseBean (MSG_ERROR) and a transport failure
                        // (MSG_REQUEST_ERROR) both use the state "error"; only what and the kind
                        // of info tell them apart.
                        listener.endRequest("error", msg.arg1, MSG_REQUEST_ERROR, msg.obj);
                    }
                    break;
                default:
                    LogHelper.LOGE(TAG, "other msg.arg1-->" + msg.arg1);
                    break;
            }
        }
    };
    /**
     * Used for the network check and for turning Volley errors into text.
     */
    private Context context;

    public RequestHelper(Context context) {
        this.context = context;
    }

    /**
     * Sends one request of the given type, passing head and body to the request classes that take
     * them; the coin and casual-look requests use only the url. The listener's startRequest fires
     * before any check, so a null or empty url, or a type code without a case, returns with no
     * endRequest to match it.
     */
    public void startRequest(String url, HashMap<String, String> head, HashMap<String, String> body, int requestType) {
        if (listener != null) {
            listener.startRequest(requestType);
        }
        if (url == null || url.isEmpty()) {
            return;
        }
        // Both stay null for an unknown type, which skips the cancel and execute steps below.
        Request request = null;
        String searchString = null;
        // Without a network the listener gets the error for this request type and nothing is sent.
        if (!AppEn.getNetWorkStatus(context)) {
            if (listener != null) {
                listener.endRequest("error", requestType, MSG_REQUEST_ERROR, "网络不可用");
            }
            return;
        }
        // Login is POST, logout is DELETE, marking messages read is PUT, and every other type is
        // GET.
        switch (requestType) {
            case TYPE_COINS: {
                searchString = SEARCH_TA_COINS;
                request = new CoinRequest(url).getRequest(successCoin, errorCoin, Request.Method.GET);
                break;
            }

            case TYPE_LOGIN: {
                searchString = SEARCH_TA_LOGIN;
                request = new LoginRequest(url, Request.Method.POST, head, body).getRequest(successLogin, errorLogin);
                break;
            }

            case TYPE_CASUALLOOK_VERSION: {
                searchString = SEARCH_TA_CASUALLOOK_VERSION;
                request = new CasualLookVersionRequest(url).getRequest(successCasualLook, errorCasualLook, Request.Method.GET);
                break;
            }

            case TYPE_LOGOUT: {
                searchString = SEARCH_TA_LOGOUT;
                request = new LogoutRequest(url, Request.Method.DELETE, head, body).getRequest(successLogout, errorLogout);
                break;
            }

            case TYPE_GET_PAG_COIN: {
                searchString = SEARCH_TA_GET_PAG_COIN;
                request = new PayCoinRequest(url, Request.Method.GET, head, body).getRequest(successGetPayCoin, errorGetPayCoin);
                break;
            }
            case TYPE_QS_GET_SQUARE_LIST: {
                searchString = SEARCH_QS_GET_SQUARE_LIST;
                request = new QSSquareListRequest(url, Request.Method.GET, head, body).getRequest(successGetSquareList, errorGetSquareList);
                break;
            }
            case TYPE_QS_GET_PERSONAL_LIST: {
                searchString = SEARCH_QS_GET_PERSONAL_LIST;
                request = new QSPersonalListRequest(url, Request.Method.GET, head, body).getRequest(successGetPersonalList, errorGetPersonalList);
                break;
            }
            case TYPE_QS_GET_QUESTION_DETAIL: {
                searchString = SEARCH_QS_GET_QUESTION_DETAIL;
                request = new QSQuestionDetailRequest(url, Request.Method.GET, head, body).getRequest(successGetQSDetail, errorGetQSDetail);
                break;
            }
            // Uses the same request class as TYPE_QS_GET_QUESTION_DETAIL; only the search string
            // and listeners differ, so the two keep separate search strings and report under
            // different types.
            case TYPE_QS_GET_NORMAL_QUESTION_DETAIL: {
                searchString = SEARCH_QS_GET_NORMAL_QUESTION_DETAIL;
                request = new QSQuestionDetailRequest(url, Request.Method.GET, head, body).getRequest(successGetQSNormalDetail, errorGetQSNormalDetail);
                break;
            }
            case TYPE_GET_QA_STATISIC: {
                searchString = SEARCH_TA_GET_QA_STATISIC;
                request = new QAStatisticRequest(url, Request.Method.GET, head, body).getRequest(successQAStatistic, errorQAStatistic);
                break;
            }
            case TYPE_GET_MEESSAGE_TOTAL: {
                searchString = SEARCH_TA_GET_MEESSAGE_TOTAL;
                request = new MessageTotalRequest(url, Request.Method.GET, head, body).getRequest(successMessageTotal, errorMessageTotal);
                break;
            }
            case TYPE_GET_MEESSAGE_PUBLIC_LIST: {
                searchString = SEARCH_TA_GET_MEESSAGE_PUBLIC_LIST;
                request = new MessagePublicListRequest(url, Request.Method.GET, head, body).getRequest(successMessagePublicList, errorMessagePublicList);
                break;
            }
            case TYPE_GET_MEESSAGE_LIST: {
                searchString = SEARCH_TA_GET_MEESSAGE_LIST;
                request = new MessageListRequest(url, Request.Method.GET, head, body).getRequest(successMessageList, errorMessageList);
                break;
            }
            case TYPE_SET_MEESSAGE_HAD_READ: {
                searchString = SEARCH_TA_SET_MEESSAGE_HAD_READ;
                request = new SetMessageHadReadListRequest(url, Request.Method.PUT, head, body).getRequest(successSetMessageHadRead, errorSetMessageHadRead);
                break;
            }
            case TYPE_HELP_LIST: {
                searchString = SEARCH_TA_HELP_LIST;
                request = new HelpListRequest(url, Request.Method.GET, head, body).getRequest(successHelpList, errorHelpList);
                break;
            }
            case TYPE_BANNER_LIST: {
                searchString = SEARCH_TA_BANNER_LIST;
                request = new BannerListRequest(url, Request.Method.GET, head, body).getRequest(successBannerList, errorBannerList);
                break;
            }
            default: {
                LogHelper.LOGE(TAG, "unknown request type");
                break;
            }

        }
        // cancelAll receives the same search string that executeRequest gets below, so each type's
        // string is its key in both calls. The cancel runs before the execute so that it cannot
        // reach the request about to be sent.
        if (searchString != null) {
            RequestManager.cancelAll(searchString);
        }
        if (request != null) {
            RequestManager.executeRequest(request, searchString);
        }
    }

    /**
     * Only BaseBean responses produce a message: isSuccess picks MSG_SUCCESS or MSG_ERROR, and the
     * bean itself is the payload. A response of any other type posts nothing, so no endRequest
     * arrives for that request.
     */
    private void responseSuccess(Object response, int type) {
        if (response instanceof BaseBean) {
            if (((BaseBean) response).isSuccess()) {
                if (handler != null) {
                    handler.sendMessage(RequestHelper.MSG_SUCCESS, type, response);
                }
            } else {
                handler.sendMessage(RequestHelper.MSG_ERROR, type, response);
            }
        }
    }

    /**
     * Every Volley failure becomes MSG_REQUEST_ERROR, with a user-facing string built from the
     * error and context by the login package's VolleyErrorHelper; the raw error is only logged.
     */
    private void responseError(VolleyError error, int type) {
        if (handler != null) {
            String errorStr = com.dralatro.login.helper.VolleyErrorHelper.getMessage(error, context);
            handler.sendMessage(RequestHelper.MSG_REQUEST_ERROR, type, errorStr);
        }
        if (error != null) {
            LogHelper.LOGE(TAG, "error-->" + error.toString());
        }
    }


    /**
     * Cancels only the login, casual-look version and pay-coin requests, and only when given a
     * MainActivity; any other context, or null, leaves everything running. It does not post to the
     * handler, so the listener's cancelRequest is not called from here.
     */
    public void cancelRequest(Context context) {
        if (context != null && context instanceof MainActivity) {
            RequestManager.cancelAll(SEARCH_TA_LOGIN);
            RequestManager.cancelAll(SEARCH_TA_CASUALLOOK_VERSION);
            RequestManager.cancelAll(SEARCH_TA_GET_PAG_COIN);
        }
    }

    /**
     * Replaces any earlier listener; results still pending go to whichever listener is set when
     * they arrive.
     */
    public void setOnRequestStateChangedListener(onRequestStateChanged listener) {
        this.listener = listener;
    }

    /**
     * Receives startRequest(type) when a request begins and endRequest(state, type, what, info)
     * when it finishes, while cancelRequest is reached only through a MSG_CANCEL message.
     */
    public interface onRequestStateChanged {
        public void startRequest(int type);

        /**
         * info is a BaseBean for MSG_SUCCESS and MSG_ERROR, and a String for MSG_REQUEST_ERROR,
         * including the no-network case.
         */
        public void endRequest(String state, int type, int what, Object info);

        public void cancelRequest(String cancelRequest);
    }

    /**
     * Inner class, so onErrorResponse can reach the enclosing helper's responseError with its
     * fixed type.
     */
    private class RespErrorListener implements Response.ErrorListener {

        private int mType;

        public RespErrorListener(int type) {
            mType = type;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            responseError(error, mType);
        }

    }

    /**
     * Raw Response.Listener, so responses arrive as Object and responseSuccess checks for BaseBean
     * itself.
     */
    private class RespSuccessListener implements Response.Listener {

        private int mType;

        public RespSuccessListener(int type) {
            mType = type;
        }

        @Override
        public void onResponse(Object response) {
            responseSuccess(response, mType);
        }

    }

}
