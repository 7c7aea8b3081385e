/*
 * Opens MainActivity's sub-screens, most of them behind a login gate. ensureHadLogined lets a
 * start go ahead only once PersonalCenterHelper reports a finished login; otherwise it shows a
 * toast while a login is in progress, or opens LoginActivity for a result with a code for what to
 * start afterwards. Screens start mostly through MainActivity's animated start methods, and two
 * feature pages are hosted in MoreActivity by naming a fragment class. processLink routes banner
 * taps, and startAwardCoinActivity shows the coin-award screen for four known actions.
 */
package com.dralatro.oneononetutor.helper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.activities.newui.AwardCoinActivity;
import com.dralatro.oneononetutor.activities.newui.BannerContentActivity;
import com.dralatro.oneononetutor.activities.newui.HelpActivity;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.activities.newui.MessageActivity;
import com.dralatro.oneononetutor.activities.newui.MoreActivity;
import com.dralatro.oneononetutor.activities.newui.RechargeActivity;
import com.dralatro.oneononetutor.activities.newui.RechargeHistoryActivity;
import com.dralatro.oneononetutor.activities.newui.SignActivity;
import com.dralatro.oneononetutor.bean.BannerListDetailBean;
import com.dralatro.oneononetutor.fragment.CommentChatFragment;
import com.dralatro.oneononetutor.fragment.InvitationFragment;
import com.dralatro.oneononetutor.login.activity.LoginActivity;
import com.dralatro.oneononetutor.login.activity.RegisterActivity;
import com.dralatro.oneononetutor.square.activity.QuestionAdoptListActivity;
import com.dralatro.oneononetutor.square.activity.QuestionMineActivity;
import com.dralatro.oneononetutor.square.activity.QuestionRelatedActivity;
import com.dralatro.oneononetutor.user.activities.PersonInfoActivity;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.yu.feekbackandcomment.bean.ParamsInfo;

import java.util.ArrayList;

public class MainActivityStartHelper {

	private MainActivity mMainActivity;
	
	public MainActivityStartHelper(MainActivity activity) {
		mMainActivity = activity;
	}
	
	/**
	 * Returns a fresh helper on every call, not a cached one.
	 */
	public static MainActivityStartHelper getInstance(MainActivity activity){
		return new MainActivityStartHelper(activity);
	}
	
	/**
	 * Returns true only when PersonalCenterHelper reports a completed login. Otherwise it returns
	 * false and either shows a toast, when a login is already under way, or opens LoginActivity
	 * with startAfterLogin, so a caller that gets false just stops. Example: a logged-out tap on
	 * sign-in passes SIGN_START and opens the login screen instead of SignActivity.
	 */
	private boolean ensureHadLogined(int startAfterLogin){
		boolean isLogined = false;
		if (!PersonalCenterHelper.isLogin()) {
			if (PersonalCenterHelper.isLogining()) {
				ToastUtils.showShort(R.string.logining_tip);
			} else {
				startLoginActivity(startAfterLogin);
			}
		}else{
			isLogined = true;
		}
		return isLogined;
	}

	/**
	 * 启动个人中心界面 
	 */
	public void startPersonalInfoActivity(){
		// 17476 (like 17488, 17480, 17478 and 17481) makes MainActivity open this screen once the
		// login succeeds; entries with 17475 open nothing afterwards. The login screen receives the
		// value unchanged.
		if(ensureHadLogined(LoginActivity.USER_INFO_ME_START)){
			Intent intent = new Intent(mMainActivity, PersonInfoActivity.class);
			mMainActivity.startActivityWithAnimation(intent);
		}
	}
	
	/**
	 * 启动注册界面
	 */
	public void startRegisterActivity(){
		// Registration opens without the login gate and for a result under the literal code 1, so
		// its result reaches MainActivity under that code rather than REQUEST_CODE_LOGIN.
		Intent intent = new Intent(mMainActivity, RegisterActivity.class);
		mMainActivity.startActivityForResultWithAnimation(intent,
				1);
	}
	
	
	/**
	 * 启动交费历史界面
	 */
	public void startHistoryBillActivity(){
		// 跳转到缴费记录界面
		if(ensureHadLogined(LoginActivity.HISTORY_BILL_START)){
			Intent intent = new Intent(mMainActivity, RechargeHistoryActivity.class);
			mMainActivity.startActivityWithAnimation(intent);
		}
	}
	
	/**
	 * 启动搜索历史聊天界面
	 */
	public void startQuestionRelatedActivity(String action){
		// action is forwarded as the relate_action extra without checks; MAIN_START here is the
		// same after-login code several other screens pass.
		if(ensureHadLogined(LoginActivity.MAIN_START)){
			Intent intent = new Intent(mMainActivity, QuestionRelatedActivity.class);
			intent.putExtra("relate_action", action);
			mMainActivity.startActivityWithAnimation(intent);
		}
	}
	
	/**
	 * 启动签到界面
	 */
	public void startSignActivity(){
		if(ensureHadLogined(LoginActivity.SIGN_START)){
			Intent intent = new Intent(mMainActivity,SignActivity.class);
			mMainActivity.startActivityWithAnimation(intent);
		}
	}
	
	public void startRechargeActivity(){
		if(ensureHadLogined(LoginActivity.RECHARGE_START)){
			Intent intent = new Intent(mMainActivity, RechargeActivity.class);
			mMainActivity.startActivityWithAnimation(intent);
		}
	}
	
	
	
	/**
	 * 启动登录界面
	 * @param startAfterLogin  在启动登录界面之后，在该界面完成登录，登录成功后是否重启其他Activity
	 */
	public void startLoginActivity(int startAfterLogin) {
		// Public so callers can open login without the gate; the code travels in a Bundle under
		// after_login_start, and the result returns to MainActivity under REQUEST_CODE_LOGIN.
		Intent intent = new Intent(mMainActivity,
				LoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("after_login_start",startAfterLogin);
		intent.putExtras(bundle);
		mMainActivity.startActivityForResultWithAnimation(intent,
				MainActivity.REQUEST_CODE_LOGIN);
	}
	
	/**
	 * 启动学生讨论界面
	 */
	public void startStudentDiscussActivity(){
		if(ensureHadLogined(LoginActivity.MAIN_START)){
			ArrayList<ParamsInfo> infoList = new ArrayList<ParamsInfo>();
			// MoreActivity gets a one-entry list naming CommentChatFragment's class; the same
			// string serves as tab and page title, and the last argument is the fixed package name
			// NetHelper also sends.
			String title = mMainActivity.getResources().getString(R.string.student_discuss);
			ParamsInfo info = new ParamsInfo(CommentChatFragment.class.getName(),
					title);
			infoList.add(info);
			MoreActivity.startMoreActivity(mMainActivity,
					infoList, title, "cn.dorvemex.android.fullMark.Client");
		}
	}
	
	/**
	 * 启动帮助界面
	 * 
	 * */
	public void startHelpActivity() {
		Intent intent = new Intent();
		intent.setClass(mMainActivity, HelpActivity.class);
		mMainActivity.startActivityWithAnimation(intent);
	}
	
	/**
	 * @Description 启动消息界面
	 * 
	 * */
	public void startMessageActivity() {
		Intent intent = new Intent();
		intent.setClass(mMainActivity, MessageActivity.class);
		mMainActivity.startActivityWithAnimation(intent);
	}
	
	/**
	 * 启动我的提问界面
	 */
	public void startQuestionMineActivity() {
		if(ensureHadLogined(LoginActivity.MAIN_START)){
			Intent intent = new Intent(mMainActivity,QuestionMineActivity.class);
			mMainActivity.startActivityWithAnimation(intent);
		}
	}
	
	/**
	 * 启动采纳列表界面
	 */
	public void startQuestionAdoptListActivity(){
		if(ensureHadLogined(LoginActivity.MAIN_START)){
			Intent intent = new Intent(mMainActivity,QuestionAdoptListActivity.class);
			mMainActivity.startActivityWithAnimation(intent);
		}
	}
	
	/**
	 * 启动邀请好友赚金币界面
	 */
	public void startInvitationActivity(){
		if(ensureHadLogined(LoginActivity.INVITATION_START)){
			ArrayList<ParamsInfo> infoList = new ArrayList<ParamsInfo>();
			String title = mMainActivity.getString(R.string.invite_friend_earn_coin);
			ParamsInfo info = new ParamsInfo(InvitationFragment.class.getName(), title);
			infoList.add(info);
			MoreActivity.startMoreActivity(mMainActivity, infoList, title, "cn.dorvemex.android.fullMark.Client");
		}
	}
	
    /**
     * 处理横幅链接: 类型1打开网页, 类型2跳转到应用内界面
     */
    public void processLink(BannerListDetailBean bean) {
    	// Type 1 treats the uri as a web address for BannerContentActivity. Type 2 treats it as an
    	// in-app code: "1" opens the invitation page, still behind the login gate, and "2" only
    	// switches MainActivity's tab. Any other type or code does nothing.
    	if (bean.getType() == 1){
    		Intent intent = new Intent(mMainActivity, BannerContentActivity.class);
    		intent.putExtra("url", bean.getUri());
    		mMainActivity.startActivityWithAnimation(intent);
    	} else if (bean.getType() == 2){
    		if ("1".equals(bean.getUri())) {
    			startInvitationActivity();
    		} else if ("2".equals(bean.getUri())) {
    			mMainActivity.setTagCheck(R.id.tab_question_square);
    		}
    	}
	}
    
	
	public void startAwardCoinActivity(int action, int coin) {
		String content = null;
		// Only actions 605 to 608 get a message template; any other action leaves content null,
		// which later keeps the award screen from opening.
		if (action == 605) {
			content = "首次提问奖励%d个金币";
		} else if (action == 606) {
			content = "首次回答奖励%d个金币";
		} else if (action == 607) {
			content = "首次被采纳奖励%d个金币";
		} else if (action == 608) {
			content = "升级版本奖励%d个金币";
		}
		int before = 0;
		try {
			// A stored balance that is not a number leaves before at 0.
			before = Integer.parseInt(PersonalCenterHelper.getCoin());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		int current = before + coin;
		// The award shows only when the old balance is nonzero, the new balance is nonzero and the
		// action is known. Example: stored balance "120", action 605 and coin 5 give from 120, to
		// 125 and the template filled with 5; a stored "0" or an unparsable balance shows nothing.
		if (before != 0 && current != 0 && !TextUtils.isEmpty(content)) {
			AppUtils.sendCoinRequest();
			content = String.format(content, coin);
			Intent intent = new Intent(mMainActivity, AwardCoinActivity.class);
			intent.putExtra("from", before);
			intent.putExtra("to", current);
			intent.putExtra("test", content);
			// Plain startActivity, so this screen opens without the animation the other starts
			// use.
			mMainActivity.startActivity(intent);
		}

	}
}
