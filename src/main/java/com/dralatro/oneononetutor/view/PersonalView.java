/*
 * Custom RelativeLayout for a personal-center header that shows an avatar, nickname, coin count
 * and login status, or a logged-out prompt with clickable login and register words.
 * onFinishInflate looks up the child views by id and builds the prompt spans, so the other methods
 * assume inflation has finished. updatePersonInfo switches between the two states using
 * PersonalCenterHelper data, while the host pushes in coin and status text through updateCoin and
 * setLoginStatus. Taps on the prompt words are forwarded to an optional CallbackListener.
 */
package com.dralatro.oneononetutor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.gallerio.libDroid.util.StringUtils;
import com.dralatro.common.Configuration;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;

public class PersonalView extends RelativeLayout {

    private ImageView mIcon;
    private TextView mUserName;

    private TextView personalCoinFlag;
    private TextView loginStatus;
    private TextView coin;
    private TextView noLogin;
    private View noLoginContainer;

    /**
     * Set through setCallbackListener and may stay null, in which case a tap on the prompt only
     * rebuilds the text.
     */
    private CallbackListener callbackListener;

    /**
     * Span over the login word; each tap notifies the listener, then calls setLintText again,
     * which replaces the text and both spans, and finally redraws the tapped widget.
     */
    private ClickableSpan loginClickableSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            if(callbackListener != null){
                callbackListener.onLoginClick();
            }
            setLintText(noLogin, getResources().getString(R.string.student_login_pc_tip),getResources().getString(com.dralatro.login.R.string.login),
                    getResources().getString(com.dralatro.login.R.string.register),loginClickableSpan,registClickableSpan);
            widget.invalidate();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the underline is set and super is not called, so the word keeps the TextView's
            // own color rather than the link color.
            ds.setUnderlineText(true);
        }
    };

    /**
     * Works like the login span but reports onRegisterClick.
     */
    private ClickableSpan registClickableSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            if(callbackListener != null){
                callbackListener.onRegisterClick();
            }
            setLintText(noLogin, getResources().getString(R.string.student_login_pc_tip),getResources().getString(com.dralatro.login.R.string.login),
                    getResources().getString(com.dralatro.login.R.string.register),loginClickableSpan,registClickableSpan);
            widget.invalidate();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
        }
    };


    public PersonalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mIcon = (ImageView) this.findViewById(R.id.personal_icon);
        mUserName = (TextView) this.findViewById(R.id.personal_username);

        personalCoinFlag = (TextView) this.findViewById(R.id.personal_coin_flag);
        loginStatus = (TextView)findViewById(R.id.login_status);
        coin = (TextView) this.findViewById(R.id.personal_coin);
        noLogin = (TextView)findViewById(R.id.no_login_txt) ;
        noLoginContainer = findViewById(R.id.no_login_txt_container);
        // The span fields are already initialized here, because field initializers run before the
        // constructor body.
        setLintText(noLogin, getResources().getString(R.string.student_login_pc_tip),getResources().getString(com.dralatro.login.R.string.login),
                getResources().getString(com.dralatro.login.R.string.register),loginClickableSpan,registClickableSpan);
    }

    /**
     * Makes the first occurrence of lint1 and then of lint2 in content clickable, using
     * clickableSpan[0] and clickableSpan[1], so at least two spans must be passed. Both words must
     * appear in content: indexOf returns -1 otherwise, and setSpan rejects a negative start.
     */
    private void setLintText(TextView textView,String content,String lint1,String lint2,ClickableSpan... clickableSpan){
        //1、设置tv属性，开启焦点可以点击
        textView.setFocusable(true);
        // The SPANNABLE buffer type makes getText return a Spannable, so the cast below holds.
        textView.setText(content,TextView.BufferType.SPANNABLE);
        //3、获取文本框要显示的文本
        Spannable span = (Spannable) textView.getText();

        int start = 0;
        start = content.indexOf(lint1);
        // Exclusive-exclusive means text inserted at either edge is not added to the span; for
        // example, a five-letter lint1 found at index 4 covers indices 4 to 9.
        span.setSpan(clickableSpan[0], start, start + lint1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = content.indexOf(lint2);
        span.setSpan(clickableSpan[1], start, start + lint2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //7、设置TextView的setMovementMethod属性，
        // ClickableSpan 需要 LinkMovementMethod.getInstance() 才能响应点击
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * An empty password from PersonalCenterHelper counts as logged out: the default icon and the
     * prompt are shown, the coin flag is hidden, and the name is made INVISIBLE so it keeps its
     * space. Otherwise the prompt is GONE, and the avatar and nickname are filled in, with a fixed
     * fallback text when no nickname is set.
     */
    public void updatePersonInfo() {
        /*
         * 如果未登录，设置默认图标
         * 如果登录Icon用户设置的图标
         */
        if (TextUtils.isEmpty(PersonalCenterHelper.getPass())) {

            mIcon.setImageResource(R.drawable.pc_icon_default);
            noLoginContainer.setVisibility(VISIBLE);
            hideCoinFlag();
            mUserName.setVisibility(INVISIBLE);
        } else {
            showCoinFlag();
            mUserName.setVisibility(VISIBLE);
            noLoginContainer.setVisibility(GONE);
            setIcon(mIcon, PersonalCenterHelper.getHeadImgUrl());
            setText(mUserName, !TextUtils.isEmpty(PersonalCenterHelper.getNickname()) ? PersonalCenterHelper.getNickname() : "未设置昵称");
        }
    }

    /**
     * A null or empty URL falls back to the default drawable; otherwise loading is delegated to
     * PersonalCenterHelper.
     */
    private void setIcon(ImageView mIcon, String imageUri) {
        if(TextUtils.isEmpty(imageUri)){
            mIcon.setImageResource(R.drawable.pc_icon_default);
        }else{
            PersonalCenterHelper.DiaplayImage(mIcon, imageUri);
        }
    }

    /**
     * Null or empty text becomes "", and when Configuration.isTest is set " [Test Server]" is
     * appended, so "nick" is shown as "nick [Test Server]".
     */
    private void setText(TextView view, String text) {
        if (view != null) {
            if(StringUtils.isNullOrEmpty(text)){
                text = "";
            }
            text = (text + (Configuration.isTest ? " [Test Server]" : ""));
            view.setText(text);
        }
    }

    /**
     * A null drawable shows the default icon, and a null view is ignored.
     */
    private void setDrawable(ImageView view, Drawable drawable) {
        if (view != null) {
            view.setImageDrawable(drawable == null ? getResources().getDrawable(R.drawable.pc_icon_default) : drawable);
        }
    }

    public void updateCoin(String text) {
        coin.setText(coin + "金币");
        // -1 marks text that is not an integer, since the parse failure is swallowed.
        int coinNum = -1;
        try {
            coinNum = Integer.parseInt(text);
        } catch (NumberFormatException e) {
        }

        // Only non-negative integers pass: "25" shows "25金币" with the coin flag, while "-3" or
        // "abc" is shown as given and the flag is hidden.
        if ((-1 < coinNum) && !TextUtils.isEmpty(text)) {
            String coinTxt = String.format("%1$d金币", coinNum);
            coin.setText(coinTxt);
            showCoinFlag();
        } else {
            coin.setText(text);
            hideCoinFlag();
        }
    }

    public void hideCoinFlag() {
        personalCoinFlag.setVisibility(View.GONE);
    }

    public void showCoinFlag() {
        personalCoinFlag.setVisibility(View.VISIBLE);
    }

    public void hideLoginStatusFlag() {
        loginStatus.setVisibility(View.GONE);
    }

    public void showLoginStatusFlag() {
        loginStatus.setVisibility(View.VISIBLE);
    }

    public void setLoginStatus(String text) {
        loginStatus.setText(text);
        // Only an exact match is shown in opaque red; any other text is shown in opaque white.
        if("登录失败".equals(text)){
            loginStatus.setTextColor(0xffff0000);
        }else{
            loginStatus.setTextColor(0xffffffff);
        }
    }

    public void setCallbackListener(CallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    /**
     * Implemented by the host to react to taps on the login and register words in the logged-out
     * prompt.
     */
    public interface CallbackListener{
        void onLoginClick();
        void onRegisterClick();
    }
}
