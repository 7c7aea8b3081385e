/*
 * Serves the coin rules text to a LoadProgressListener, fetching it over the network when more
 * than 24 hours have passed since the last successful fetch and otherwise reading the copy cached
 * in SharedPreferences. The network path runs CoinNetLoader on a background executor; the listener
 * that the constructor wires through initListener extracts the text field, stores the fetch time
 * and the content, and forwards the result. The isloading flag, shared by both paths, makes load
 * calls that arrive while a fetch is pending only re-send onStart instead of starting another
 * fetch. On the network path, callbacks arrive on the executor thread.
 */
package com.dralatro.login.about.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.github.gallerio.libDroid.util.MiscUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载管理类
 *
 */
public class LoadManager
{
    public interface LoadProgressListener
    {
        void onStart();

        void onFinish(String text);

        void onError();
    }

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
     */
    private static final long refreshTime = 24 * 60 * 60 * 1000l;

    private static final String TAG = "LoadManager";

    private static final String SP_KRY_TIME_SAVER = "TIME_SAVER";
    private static final String SP_KEY_LAST_SAVE_TIME = "LAST_SVAE_TIME";

    private static final String SP_KEY_CONTENT_SVAER = "CONTENT_SAVER";
    private static final String SP_KEY_COIN_CONTENT = "COIN_CONTENT";

    private Context context;

    private CoinNetLoader coinNetLoader;
    private SharedPreferences timeSaver;
    private SharedPreferences contentSaver;

    private LoadProgressListener loadProgressListener;

    // 用于点击过快 保证只load一次
    private volatile boolean isloading;

    public LoadManager(Context context)
    {
        this.context = context;
        isloading = false;
        coinNetLoader = new CoinNetLoader();
        timeSaver = this.context.getSharedPreferences(SP_KRY_TIME_SAVER, Context.MODE_PRIVATE);
        contentSaver = this.context.getSharedPreferences(SP_KEY_CONTENT_SVAER, Context.MODE_PRIVATE);
        initListener();
    }

    /**
     * On the network path, load() sets isloading before queuing the task; onStart sets it again here, on the executor thread.
     */
    public void initListener()
    {
        coinNetLoader.setLoadListener(new CoinNetLoader.LoadListener()
        {
            @Override
            public void onStart()
            {
                if(loadProgressListener != null)
                {
                    loadProgressListener.onStart();
                }
                isloading = true;
            }

            @Override
            public void onFinish(String text)
            {
                // If the F_coinServiceRegulations field is missing, getString throws before
                // assigning, so "" is passed to onFinish; saveContent ignores it and the cache
                // keeps the previous text.
                String content = "";
                try
                {
                    JSONObject jobj = new JSONObject(text);
                    content = jobj.getString("F_coinServiceRegulations");
                    // Each "|" in the server text becomes a blank line, so "A|B" is shown as
                    // "A\n\nB".
                    content = content.replace("|", "\n\n");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Log.e(TAG,"Getting json data of record label for online version error !");
                }

                // The time is saved even when content is empty, so no new fetch happens for 24
                // hours; local loads in that window return the older cached text, or an error if
                // there is none.
                saveCurrent();
                saveContent(content);

                if(loadProgressListener != null)
                {
                    loadProgressListener.onFinish(content);
                }
                isloading = false;
            }

            @Override
            public void onError()
            {
                if(loadProgressListener != null)
                {
                    loadProgressListener.onError();
                }
                // No time is saved on error, so the next load call tries the network again.
                isloading = false;
            }
        });
    }

    /**
     * 加载文字内容
     * 距上次在线加载超过刷新时间时在线加载，否则从本地加载；
     * 加载成功后调用 {@link LoadManager.LoadProgressListener#onFinish(String)} 传递加载的内容给调用者。
     * 开始加载时（或已在加载中时）先调用 {@link LoadManager.LoadProgressListener#onStart()} 通知调用者加载状态。
     * <p/>
     * {@link LoadManager.LoadProgressListener#onError()} 此方法在加载出现错误或本地内容为空时调用
     */
    public void load()
    {
        Log.e(TAG,"isloading:" + isloading);
        if(!isloading)
        {
            if(isNetLoad())
            {
                // Set before queuing, so a second call made before the executor starts the task
                // already sees a load in progress.
                isloading = true;
                MiscUtils.getExecutor().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        coinNetLoader.load();
                    }
                });
            }
            else
            {
                // The local path runs synchronously on the caller's thread, so onStart and then
                // onFinish or onError have all run before load returns.
                if(loadProgressListener != null)
                {
                    loadProgressListener.onStart();
                }
                isloading = true;

                String content = loadFromLocal();
                // An empty cache, as before any successful fetch, or the literal "加载内容错误！" is
                // reported as an error, not shown.
                if(TextUtils.isEmpty(content) || content.equals("加载内容错误！"))
                {
                    if(loadProgressListener != null)
                    {
                        loadProgressListener.onError();
                    }
                }
                else
                {
                    if(loadProgressListener != null)
                    {
                        loadProgressListener.onFinish(content);
                    }
                }
                isloading = false;
            }
        }
        else
        {
            // While a fetch is pending only onStart is re-sent; the pending result will reach
            // whichever listener is set when it completes.
            if(loadProgressListener != null)
            {
                loadProgressListener.onStart();
            }
        }
    }

    /**
     * 保存当前时间
     */
    private void saveCurrent()
    {
        SharedPreferences.Editor timer = timeSaver.edit();
        timer.putLong(SP_KEY_LAST_SAVE_TIME, System.currentTimeMillis());
        // apply writes to disk asynchronously, but the in-memory value is visible to isNetLoad at
        // once.
        timer.apply();
    }

    /**
     * 保存联网获得的字符串
     *
     * @param content 联网获得的字符串
     */
    private void saveContent(String content)
    {
        SharedPreferences.Editor cs = contentSaver.edit();
        // Null or empty content leaves the cache untouched, so a failed extraction never erases
        // earlier text.
        if(content == null || content.isEmpty() || content.length() == 0)
        {
        }
        else
        {
            cs.putString(SP_KEY_COIN_CONTENT, content);
            cs.apply();
        }
    }

    /**
     * 从本地加载字符内容
     *
     * @return content 从SharedPreference中返回的内容
     */
    public String loadFromLocal()
    {
        return contentSaver.getString(SP_KEY_COIN_CONTENT, "");
    }

    /**
     * 用于判断是否需要联网加载
     *
     * @return true 联网加载 false 不联网
     */
    public boolean isNetLoad()
    {
        boolean result = false;
        // With no saved time the default 0 makes the difference far larger than refreshTime, so
        // the first load goes to the network. Saved at T, a call at T+25h returns true and one at
        // T+23h returns false; a clock set behind T gives a negative difference and false.
        Long lastTimeSaved = timeSaver.getLong(SP_KEY_LAST_SAVE_TIME, 0l);
        if((System.currentTimeMillis() - lastTimeSaved) > refreshTime)
        {
            result = true;
        }
        return result;
    }

    public void setLoadProgressListener(LoadProgressListener loadProgressListener)
    {
        this.loadProgressListener = loadProgressListener;
    }
}
