/*
 * Hosts one WebView built in code and loads the url given to newInstance once the view exists. The
 * url is read from the arguments in onCreate. lazyLoad loads it only while the WebView is alive
 * and the url is not empty. The WebView is destroyed with the view, so a recreated view gets a new
 * one and loads the url again.
 */
package com.dralatro.oneononetutor.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.helper.LogHelper;

/**
 * Shows one web page (help, message or banner content). Links open in the same view, and the
 * page's title is handed to the ReceiveTitleListener.
 */
public class MessageContentFragment extends BaseFragment {
    private static final String TAG = "MessageContentFragment";
    private static final String KEY_URL = "url";

    private String url;
    private WebView mWebView;
    private ReceiveTitleListener mReceiveTitleListener;

    public interface ReceiveTitleListener {
        void receWebTitle(String title);
    }

    /**
     * The url travels in the arguments, so it is still there when the fragment is recreated.
     */
    public static MessageContentFragment newInstance(String url) {
        MessageContentFragment fragment = new MessageContentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setReceiveTitleListener(ReceiveTitleListener listener) {
        mReceiveTitleListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(KEY_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing the link to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogHelper.LOGE(TAG, "load error " + errorCode + ":" + description + " " + failingUrl);
                // The error is always logged, but the toast shows only while isVisible is set, so
                // a page that fails in a hidden fragment stays silent.
                if (isVisible) {
                    showToast(getString(R.string.student_load_fail));
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title that arrives before a listener is set is dropped; set the listener
                // before the page loads to receive the first title.
                if (mReceiveTitleListener != null) {
                    mReceiveTitleListener.receWebTitle(title);
                }
            }
        });
        return mWebView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // destroy releases the WebView; the field is then nulled so that a later lazyLoad call
        // does nothing.
        mWebView.destroy();
        mWebView = null;
    }

    @Override
    protected void lazyLoad() {
        if (mWebView != null && !TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }
}
