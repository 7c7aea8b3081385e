/*
 * Runs the daily sign-in screen. On every resume it loads the user's signed days, ticket total and
 * coin total, showing a loading panel until the reply arrives and a tappable retry message if it
 * fails. The sign button posts a sign request; on success it adds the new tickets to the current
 * count, updates the day track and coins, and disables the button. The isSigning and isRequest
 * flags drop repeat taps while a request is running, and each flag is cleared in both the success
 * and error callbacks. Tickets are drawn as a single row in a grid sized to fit them exactly.
 */
package com.dralatro.oneononetutor.activities.newui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.github.gallerio.log4android.LogManager;
import com.google.gson.Gson;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.login.fragment.SimpleActionBarFragment;
import com.dralatro.oneononetutor.Utils;
import com.dralatro.oneononetutor.bean.BaseBean;
import com.dralatro.oneononetutor.bean.SignBean;
import com.dralatro.oneononetutor.bean.SignedDaysBean;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.oneononetutor.view.SignTrackView;
import com.dralatro.tutor.whiteboard.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SignActivity extends BaseActivity implements SimpleActionBarFragment.onBackButtonClickListenerAndGetTitle {
	private static final String TAG = "SignActivity";
	@InjectView(R.id.layout_sign_main)
	LinearLayout signMain;
	@InjectView(R.id.sign_days)
	SignTrackView signDays;
	@InjectView(R.id.sign_coin_total)
	TextView signCoinTotal;
	@InjectView(R.id.grid_ticket)
	GridView ticketsGrid;
	@InjectView(R.id.personal_icon_sign)
	CircleImageView personalIcon;
	@InjectView(R.id.btn_sign)
	Button signBtn;
	@InjectView(R.id.no_ticket_container)
	View noTicket;
	@InjectView(R.id.grid_ticket_container)
	View gridTicketContainer;
	@InjectView(R.id.text_my_raffle_ticket)
	TextView mTicket;
	@InjectView(R.id.get_data_fail)
	TextView getDataFail;
	private boolean isSigning;//是否正在签到
	private boolean isRequest;//重新获取数据
	Gson mGson;
	@InjectView(com.dralatro.casuallook.R.id.loading_container)
	LinearLayout loading;

	@InjectView(R.id.text_user_name_sign)
	TextView userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSystemBar(this);
		setContentView(R.layout.activity_sign);
		AppUtils.sendCoinRequest();//获取星星总数
		// Injection has to follow setContentView, because the views it binds only exist once the
		// layout is inflated.
		ButterKnife.inject(this);
		mGson = new Gson();
		// The day track shows 1 until SignDays replies with the real count.
		signDays.setHasSign(1);
		// Loads the stored head image URL when it is non-empty, and uses the default drawable
		// otherwise.
		if (!TextUtils.isEmpty(PersonalCenterHelper.getHeadImgUrl())) {
			PersonalCenterHelper.DiaplayImage(personalIcon, PersonalCenterHelper.getHeadImgUrl());
		}
		else {
			personalIcon.setImageResource(R.drawable.default_personal_icon);
		}
		String userAccount = PersonalCenterHelper.getUserName();
		userName.setText(userAccount);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart(getClass().getSimpleName()); //手动统计页面
		MobclickAgent.onResume(this);          //统计时长
		// Runs on every resume, so the screen refreshes when the user comes back from another
		// activity.
		SignDays();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@OnClick(R.id.btn_sign)
	void sign() {
		// While a request is in flight, further taps are ignored; the flag is cleared in both
		// callbacks of SignRequest.
		if (!isSigning) {
			isSigning = true;
			SignRequest();
		}
	}

	@OnClick(R.id.get_data_fail)
	void dataFail() {
		// Only retries when no retry is pending; the failure text is hidden at once and shown
		// again by SignDays if the new load fails.
		if (!isRequest) {
			isRequest = true;
			SignDays();
			hideDataFailText();
		}
	}

	/**
	 * Holds the last count shown, so a sign response can add its new tickets to it.
	 */
	private int totalTicket;

	/**
	 * 更新奖券数量
	 *
	 * @param num
	 */
	private void updateticketsNum(int num) {
		totalTicket = num;
		String format = getResources().getString(R.string.sign_my_raffle_ticket);
		String text = String.format(format, num);
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		String numStr = String.valueOf(num);
		// The colour span covers the first place the number's digits appear in the formatted text;
		// for num 3 it covers the single character "3".
		int start = text.indexOf(numStr);
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.has_sign_deep_red)), start, start + numStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTicket.setText(builder);
		/**
		 * 使用 GridView 来展示奖券
		 */
		if (num == 0) {
			noTicket.setVisibility(View.VISIBLE);
			gridTicketContainer.setVisibility(View.GONE);
		} else {
			noTicket.setVisibility(View.GONE);
			gridTicketContainer.setVisibility(View.VISIBLE);
			List<Map<String, String>> items = new ArrayList<>();
			// Adds one row map per ticket, all carrying the same label, so the adapter makes num
			// identical cells.
			for (int i = 0; i < num; i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("str_name", getResources().getString(R.string.raffle_tickets));
				items.add(map);
			}
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sign_in_raffle_bg);
			DisplayMetrics dm = new DisplayMetrics();
			int spacing = 0;
			// The grid's spacing can only be read from API 16 on; older devices fall back to 16dp
			// converted to pixels.
			if (Build.VERSION.SDK_INT >= 16) {
				spacing = ticketsGrid.getHorizontalSpacing();
			} else {
				spacing = Utils.dip2px(this, 16);
			}
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = bitmap.getScaledWidth(dm);
			// The sum leaves out the spacing after the last cell; for width 100, spacing 10 and
			// num 3 it gives 3*110-10 = 320 pixels.
			int allWidth = (width + spacing) * num - spacing;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			ticketsGrid.setLayoutParams(params);
			// Setting as many columns as tickets keeps them all in one row.
			ticketsGrid.setNumColumns(num);
			SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.tickets_item, new String[]{"str_name"}, new int[]{R.id.text_raffle_tickets});
			ticketsGrid.setAdapter(adapter);
			ticketsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tapping any ticket opens LuckDownActivity, whatever its position.
					startActivity(new Intent(SignActivity.this, LuckDownActivity.class));
				}
			});
		}
	}

	/**
	 * 更改签到状态 UI
	 *
	 * @param isSign
	 */
	private void setSignUI(boolean isSign) {
		// A signed state disables the button, so the sign request cannot be sent again today from
		// this screen.
		if (isSign) {
			signBtn.setEnabled(false);
			signBtn.setText("已签到");
			signBtn.setTextColor(getResources().getColor(R.color.person_account));
		} else {
			signBtn.setEnabled(true);
			signBtn.setText("签到");
			signBtn.setTextColor(getResources().getColor(com.dralatro.login.R.color.white));
		}
	}


	/**
	 * 签到请求
	 */
	private void SignRequest() {
		Map<String, String> map = new HashMap<>();
		map.put("uid", PersonalCenterHelper.getUserid());
		NetHelper.postJSONRequest(ServerAddressFactory.getBuilder().getUserSign(), "SignRequest", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogManager.i(TAG, response.toString());
				SignBean bean = mGson.fromJson(String.valueOf(response), SignBean.class);
				// A responseNo of "0" means success; any other value shows the server's message as
				// a toast.
				if (bean.getResponseNo().equals("0")) {
					// Adds the tickets from this sign-in to the current count before redrawing,
					// instead of reloading the total.
					updateticketsNum(bean.getSignTicket() + totalTicket);
					signDays.setHasSign(bean.getSignDayTotal());
					signCoinTotal.setText(bean.getSignTotalCoin() + "");//刷新总星星数
					setSignUI(true);
					AppUtils.sendCoinRequest();//获取星星总数
				} else {
					ToastUtils.showShort(bean.getMsg());
				}
				// Cleared after either branch, so a server-side refusal also allows another tap.
				isSigning = false;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showShort("签到失败");
				isSigning = false;
			}
		}, map);

	}

	/**
	 * 获取用户的签到天数(获取用户的签到情况)
	 */
	private void SignDays() {
		// Hides the main layout until a callback calls hideLoading.
		showLoading();
		NetHelper.getJSONRequest(ServerAddressFactory.getBuilder().getSignDays(PersonalCenterHelper.getUserid()), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				SignedDaysBean bean = mGson.fromJson(String.valueOf(response), SignedDaysBean.class);
				LogManager.i(TAG, bean.toString());
				//根据返回码处理返回的数据
				if (bean.getResponseNo().equals("0")) {
					updateticketsNum(bean.getTicketTotal());
					signCoinTotal.setText(bean.getSignTotalCoin() + "");
					signDays.setHasSign(bean.getSignDaysTotal());
					// The button state follows the server's record of today's sign-in, so a user
					// who already signed sees it disabled.
					setSignUI(bean.isTodaySignin());
				} else {
					showDataFailText(getFailText(bean));
				}
				isRequest = false;
				hideLoading();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				isRequest = false;
				// Passes a non-bean object, so the message is chosen by network status instead of
				// a server message.
				showDataFailText(getFailText(new Object()));
			}
		}, "signDays");
	}

	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
		signMain.setVisibility(View.GONE);
	}

	private void hideLoading() {
		loading.setVisibility(View.GONE);
		signMain.setVisibility(View.VISIBLE);
	}

	private String getFailText(Object object) {
		String defaultFailText = getString(R.string.student_load_fail2);
		// When the device is offline the no-internet text is used; otherwise the generic
		// load-failure text.
		String internetErrText = !AppUtils.getNetWorkStatus(this)
				? getString(R.string.student_no_internet)
				: defaultFailText;
		// A bean's own message wins over the network text; for a message "X" the result is "X,"
		// followed by the retry prompt.
		String failText =
				new StringBuilder()
						.append(object instanceof BaseBean ? ((BaseBean) object).getMsg() : internetErrText)
						.append(",").append(getString(R.string.student_click_retry)).toString();
		return failText;
	}

	private void showDataFailText(String message) {
		// The null check covers calls made while the field is unbound.
		if (getDataFail != null) {
			getDataFail.setVisibility(View.VISIBLE);
			getDataFail.setText(message);
		}
	}

	private void hideDataFailText() {
		if (getDataFail != null) {
			getDataFail.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick() {
		// The action bar's back button closes this screen.
		finish();
	}

	@Override
	public String getActionTitle() {
		// Supplies the title that the action bar fragment shows.
		return getResources().getString(R.string.sign_title);
	}
}
