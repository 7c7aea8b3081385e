/*
 * Drives the app's voice-server session. LoginCyvabex marks the shared login status as logging in
 * and hands MtcApi.login the account plus a JSON object holding the temporary code and server
 * address. loginOut calls MtcApi.logout. Four local-broadcast receivers turn the library's login,
 * login-failure, logout and server-logout notifications into LoginListener callbacks.
 * SimpleLoginListener maps those callbacks onto the status kept in PersonalCenterHelper, and all
 * instances share one Volley request queue held in a static field.
 */
package com.dralatro.oneononetutor.helper;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.github.gallerio.log4android.LogManager;
import com.cyvabex.cloud.lemon.MtcApi;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.oneononetutor.MainApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps voice-server login and logout through MtcApi. A nonzero return from MtcApi is reported to
 * the listener at once. Otherwise the result arrives later as a local broadcast. So
 * registerReceivers must run before LoginCyvabex or loginOut, or success is never delivered.
 */
public class LoginHelper {

	private static final String TAG = "LoginHelper";

	private String account = null;
	private String password = null;

	/**
	 * These are kept so unregisterReceivers can remove exactly the instances that
	 * registerReceivers added; each anonymous receiver holds a reference to this helper.
	 */
	private BroadcastReceiver mLoginOkReceiver;
	private BroadcastReceiver mLoginDidFailedReceiver;
	private BroadcastReceiver mDidLogOutReceiver;
	private BroadcastReceiver mLogoutedReceiver;

	/**
	 * Assigned only in registerReceivers; unregisterReceivers treats null as nothing registered
	 * and does nothing.
	 */
	LocalBroadcastManager broadcastManager;

	private Context mContext;

	private ProgressDialog mProgressDialog;

	private LoginListener loginListener;

	/**
	 * The Context is kept for the LocalBroadcastManager lookup, while the queue is built from its
	 * application context, so the shared queue does not hold on to an Activity.
	 */
	public LoginHelper(Context context) {
		this.mContext = context;
		queue = sharedQueue(this.mContext);
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public void LoginCyvabex(String user, String tempcode) {

		LogHelper.LOGI(TAG, "登录语音服务器...");

		// The status is set before the call so it reads as in progress while the broadcast is
		// awaited; putting it back on failure is left to the listener, as
		// SimpleLoginListener.loginFail does.
		PersonalCenterHelper.setJusLoginStatus(PersonalCenterHelper.LoginStatus.logining);
		/**
		 * 登录参数，第一个参数为登录账号,第二个参数为登录密码 进行登录的操作
		 */
		JSONObject json = new JSONObject(); /* 需要账号登录时，参数需求 */
		try {
			json.put("key_password", tempcode);
			json.put("key_server_address", "sudp:ae.justalkcloud.com:9851");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A nonzero code means the login was not started, so failure is reported at once on the
		// caller's thread; a zero code means the outcome comes later through mLoginOkReceiver or
		// mLoginDidFailedReceiver.
		if (MtcApi.login(user, json) != 0) {
			LogManager.d(TAG, "登录语音服务器失败!");
			if (null != mProgressDialog) {
				mProgressDialog.dismiss();
			}
			if (null != loginListener) {
				loginListener.loginFail();
			}
		}
	}

	RequestQueue queue;

	private static RequestQueue sSharedQueue;

	/**
	 * Lazily creates the process-wide queue on first construction; synchronized so two helpers
	 * built at the same moment cannot create two queues.
	 */
	private static synchronized RequestQueue sharedQueue(Context context) {
		if (sSharedQueue == null) {
			sSharedQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sSharedQueue;
	}

	/**
	 * 注册广播接收器
	 */
	public void registerReceivers() {
		LogHelper.LOGD(TAG, "registerReceivers");
		broadcastManager = LocalBroadcastManager.getInstance(mContext);
		/**
		 * 注册广播接收器 广播过滤器为 登录服务器成功
		 * 广播接收器的功能是接收到消息后调用loginOk()
		 */
		mLoginOkReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				loginOk();
			}
		};
		broadcastManager.registerReceiver(mLoginOkReceiver, new IntentFilter(
				"MtcLoginOkNotification"));

		/**
		 * 注册广播接收器 广播过滤器为 登录服务器失败
		 * 广播接收器的功能是接收到消息后通知监听器登录失败
		 */
		mLoginDidFailedReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (null != loginListener) {
					loginListener.loginFail();
				}

				LogManager.d(TAG, "登录语音服务器失败!");
			}
		};
		broadcastManager.registerReceiver(mLoginDidFailedReceiver,
				new IntentFilter("MtcLoginDidFailNotification"));

		/**
		 * 注册广播接收器 广播过滤器为 登出服务器成功
		 * 广播接收器的功能是接收到消息后调用logOutOk()
		 */
		mDidLogOutReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				logOutOk();
			}
		};
		broadcastManager.registerReceiver(mDidLogOutReceiver, new IntentFilter(
				"MtcDidLogoutNotification"));

		mLogoutedReceiver = new BroadcastReceiver() {
			// No LoginListener callback fires for a server-side logout.
			public void onReceive(Context mContext, Intent intent) {
				// 账户被服务器登出时，记录日志并注销登录广播。
				LogManager.e(TAG, "账户被服务器登出");
				MainApplication.unregisterLoginBroadcast();

			}
		};
		broadcastManager.registerReceiver(mLogoutedReceiver,
				new IntentFilter("MtcLogoutedNotification"));
	}

	private void loginOk() {
		LogManager.d(TAG, "登录菊风成功！");
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
		}

		if (null != loginListener) {
			loginListener.loginSuccess();
		}

	}

	private void loginHX() {
	};

	private void logOutOk() {
		LogManager.d(TAG, "登出菊风成功！");
		if (null != loginListener) {
			loginListener.loginOutSuccess();
		}

	}

	private void loginOutHX() {
	}

	/**
	 * 登出语音服务器。
	 */
	public void loginOut() {
		LogHelper.LOGD(TAG, "loginOut...");
		// Unlike login, the status is not touched before logging out; only a nonzero immediate
		// return reaches loginOutFail, and success arrives later as loginOutSuccess through
		// mDidLogOutReceiver.
		if (MtcApi.logout() != 0) {
			if (null != loginListener) {
				loginListener.loginOutFail();
			}
		}
	}

	/**
	 * 注销之前注册的所有广播接收器。
	 */
	public void unregisterReceivers() {
		LogHelper.LOGD(TAG, "unregisterReceivers");
		if (null != broadcastManager) {
			broadcastManager.unregisterReceiver(mLoginOkReceiver);
			broadcastManager.unregisterReceiver(mLoginDidFailedReceiver);
			broadcastManager.unregisterReceiver(mDidLogOutReceiver);
			broadcastManager.unregisterReceiver(mLogoutedReceiver);

			mLoginOkReceiver = null;
			mLoginDidFailedReceiver = null;
			mDidLogOutReceiver = null;
			mLogoutedReceiver = null;
		}
	}

	/**
	 * loginFail can come synchronously from LoginCyvabex when MtcApi rejects the call, or later
	 * from a failure broadcast; loginOutFail comes only from loginOut; loginSuccess and
	 * loginOutSuccess come only from broadcasts, which LocalBroadcastManager delivers on the main
	 * thread.
	 */
	public interface LoginListener {
		void loginSuccess();

		void loginFail();

		void loginOutSuccess();

		void loginOutFail();
	}

	/**
	 * Keeps PersonalCenterHelper's status in step with the outcome: success sets loginned, a
	 * failed login or a finished logout sets notLogin, and a failed logout leaves the status as it
	 * was.
	 */
	public static class SimpleLoginListener implements LoginListener {

		@Override
		public void loginSuccess() {
			PersonalCenterHelper.setJusLoginStatus(PersonalCenterHelper.LoginStatus.loginned);
		}

		@Override
		public void loginFail() {
			PersonalCenterHelper.setJusLoginStatus(PersonalCenterHelper.LoginStatus.notLogin);
		}

		@Override
		public void loginOutSuccess() {
			PersonalCenterHelper.setJusLoginStatus(PersonalCenterHelper.LoginStatus.notLogin);
		}

		@Override
		public void loginOutFail() {

		}

	}

}
