/*
 * Fetches the coin rules JSON through NetWork, making up to three attempts, and reports through
 * one LoadListener: onStart first, then onError or onFinish with the raw JSON text. load runs
 * synchronously on the calling thread; LoadManager calls it from a background executor.
 */
package com.dralatro.login.about.tool;

import android.util.Log;

import com.dralatro.login.about.helper.NetWork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书币根节加载类
 *
 */
public class CoinNetLoader
{
    private static final String TAG = "CoinLoader";

    public interface LoadListener
    {
        void onStart();

        void onError();

        void onFinish(String message);
    }

    private LoadListener loadListener;

    private NetWork netWork;

    public CoinNetLoader()
    {
        netWork = new NetWork();
    }

    /**
     * 在线加载关于书币内容；通过LoadListener来处理加载的状态和结果
     * <p/>
     * {@link CoinNetLoader.LoadListener#onStart()}} 此方法在开始本地文字加载时调用 {@link CoinNetLoader.LoadListener#onError()}}
     * 此方法在加载出现错误时调用 {@link CoinNetLoader.LoadListener#onFinish(String)}}this msg
     * 此方法在加载成功后调用 return 通知用于处理加载的内容
     */
    public void load()
    {
        if(loadListener != null)
        {
            loadListener.onStart();
        }

        if(netWork == null)
        {
            if(loadListener != null)
                loadListener.onError();
        }

        String result = "";
        boolean isFail = true;
        // Each attempt uses a 3000 ms connect and 5000 ms read timeout, so a failing load can
        // block for several multiples of those waits. A response counts only if it parses as JSON
        // with responseNo equal to 0; an empty body, a parse error or any other responseNo moves
        // on to the next try.
        for(int tries = 0;tries < 3;tries++)
        {
            result = netWork.getHttpResult(netWork.getCoinPrincipleURL(), 3000, 5000);
            if( !(result == null || result.isEmpty() || result.equals("")))
            {
                try
                {
                    // getInt throws JSONException when responseNo is missing, which is caught and
                    // treated like a malformed body.
                    int status = (new JSONObject(result)).getInt("responseNo");
                    if(status == 0)
                    {
                        isFail = false;
                        break;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Log.e(TAG,"Getting json data of record label for online version error !");
                }
            }
        }

        // After three failed tries result may still hold the last non-empty body, but only onError
        // is fired.
        if(loadListener != null)
        {
            if(isFail)
            {
                loadListener.onError();
            }
            else
            {
                loadListener.onFinish(result);
            }
        }

    }

    public void setLoadListener(LoadListener loadListener)
    {
        this.loadListener = loadListener;
    }
}
