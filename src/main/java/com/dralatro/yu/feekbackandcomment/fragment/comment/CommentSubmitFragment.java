/*
 * Shows a form for writing a comment of up to 200 characters and posts it as a URL-encoded form to
 * the comment address from ApiHelper. A click on OK checks that the text is not empty and that a
 * user ID exists, then runs the blocking HTTP post inside waitHandling. Results reach the UI
 * through getHandler(). On success, and on Cancel, the fragment tagged "互动讨论区" is asked to switch
 * back to the list. A text watcher keeps a remaining-character label current as the user types.
 */
package com.dralatro.yu.feekbackandcomment.fragment.comment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatro.personcenter.LibFACPersonalCenterHelper;
import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.activity.ActivityBase;
import com.dralatro.yu.feekbackandcomment.fragment.FragmentBase;
import com.dralatro.yu.feekbackandcomment.fragment.SimpleTextWatcher;
import com.dralatro.yu.feekbackandcomment.helper.ApiHelper;
import com.dralatro.yu.feekbackandcomment.helper.LogHelper;
import com.dralatro.yu.feekbackandcomment.util.CommentUtils;
import com.dralatro.yu.feekbackandcomment.util.ToastUtils;
import com.dralatro.yu.feekbackandcomment.util.URLUtils;
import com.dralatro.yu.feekbackandcomment.view.SizeChangeCallbackLinearLayout;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CommentSubmitFragment extends FragmentBase implements
		View.OnClickListener {

	private LinearLayout container;
	private SizeChangeCallbackLinearLayout root;
	private EditText editText;
	private TextView topCount;
	private Button okBtn;
	private Button cancelBtn;
	static String mac = null;
	private static final String TAG = "SubmitFragment";

	public static CommentSubmitFragment newInstance() {
		return new CommentSubmitFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The third inflate argument is false, so the view is not attached to the container here;
		// the fragment manager adds the returned view itself.
		View root = inflater.inflate(R.layout.lib_fac_fragment_comment_submit,
				container, false);
		findView(root);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Run once before any typing so the label shows the full 200 right away.
		updateTopCount();
	}

	@Override
	public void onStart() {
		super.onStart();
		// This runs on every start, so the title and back icon are set again each time the
		// fragment becomes visible.
		setupActionBar();
	}

	/**
	 * Wires both buttons to this fragment's onClick. It also makes the editor multi-line, without
	 * horizontal scrolling and with text from the top.
	 */
	private void findView(View view) {
		this.container = (LinearLayout) view.findViewById(R.id.layout_container);
		this.root = (SizeChangeCallbackLinearLayout) view
				.findViewById(R.id.comment_submit_root);
		this.okBtn = (Button) view.findViewById(R.id.comment_ok_btn);
		this.cancelBtn = (Button) view.findViewById(R.id.comment_cancel_btn);
		this.okBtn.setOnClickListener(this);
		this.cancelBtn.setOnClickListener(this);
		this.topCount = (TextView) view.findViewById(R.id.input_num_tip);
		this.editText = (EditText) view.findViewById(R.id.comment_edit);
		this.editText.requestFocus();
		this.editText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		this.editText.setGravity(Gravity.TOP);
		this.editText.setSingleLine(false);
		this.editText.setHorizontallyScrolling(false);
		this.editText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				updateTopCount();
			}
		});
	}

	private void setupActionBar() {
		// It returns early when the fragment is detached, the host is not an ActivityBase, or the
		// action bar has no custom view. Only a custom view holding the actionbar_title and
		// actionbar_back views gets changed.
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof ActivityBase) {
			ActionBar actionBar = ((ActivityBase) getActivity())
					.getSupportActionBar();
			if (actionBar != null) {
				if (actionBar.getCustomView() == null) {
					return;
				}
				final View mCustomView = actionBar.getCustomView();
				TextView actionBarTitle = (TextView) mCustomView
						.findViewById(R.id.actionbar_title);
				actionBarTitle.setText(R.string.i_comment);
				final ImageButton back = (ImageButton) mCustomView
						.findViewById(R.id.actionbar_back);
				back.setImageResource(R.drawable.btn_go_back_normal);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.comment_ok_btn) {
			// Newlines are removed after trimming, so input made only of line breaks and spaces
			// counts as empty and gets the "评论内容不能为空" toast.
			String content = editText.getText().toString().trim();
			if (content != null) {
				content = content.replaceAll("\n", "");
			}
			if (!TextUtils.isEmpty(content)) {
				hideInput();
				// A missing user ID stops the post and shows a toast asking the user to log in to
				// the personal center.
				if (TextUtils.isEmpty(LibFACPersonalCenterHelper.getUID())) {
					ToastUtils.showShort("请登录个人中心");
				} else {
					doComment(content);
				}
			} else {
				ToastUtils.showLong("评论内容不能为空！");
			}
		} else if (id == R.id.comment_cancel_btn) {
			hideInput();
			// false tells the list fragment that nothing new was posted.
			backToCommentList(false);
		}
	}

	/**
	 * Finds the list by its fragment tag and casts it to CommentFragment. If the activity or that
	 * fragment is gone, nothing happens.
	 */
	public void backToCommentList(boolean isNeedUpate) {
		if (getActivity() != null) {
			Fragment fragment = getActivity().getSupportFragmentManager()
					.findFragmentByTag("互动讨论区");
			if (fragment != null) {
				((CommentFragment) fragment).backToSubmit(isNeedUpate);
			}
		}
	}

	void updateTopCount() {
		if (topCount != null) {
			// Remaining = 200 minus the current length. For example, 163 typed characters leave
			// 37.
			int count = 200
					- (editText != null ? editText.getText().length() : 0);
			if (count > 0) {
				SpannableString sp = new SpannableString("还可以输入" + count + "字");
				// The prefix "还可以输入" is 5 characters, so the red span starts at index 5 and covers
				// the count's digits. For 37 that is indices 5 to 7.
				sp.setSpan(new ForegroundColorSpan(Color.RED), 5,
						5 + String.valueOf(count).length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				topCount.setText(sp);
			} else {
				// Reached at 200 or more characters. The toast then fires again on each further
				// text change.
				topCount.setText("不能再输入");
				ToastUtils.showLong("不能再输入");
			}
		}
	}

	/**
	 * 将信息组成post方式请求参数
	 * */

	List<NameValuePair> getParams(String content, String mac) {
		// Gives the body content, an empty contact and a fixed score of "5". The mac argument is
		// not put into the list.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("contact", ""));
		params.add(new BasicNameValuePair("score", "5"));
		return params;
	}

	/**
	 * Java后台发送post请求
	 */

	public boolean javaHttpPost(String content, String mac) {
		boolean res = false;
		List<NameValuePair> params = getParams(content, mac);
		List<String> servers = new ArrayList<String>();
		servers.add(ApiHelper.getAddCommentAddress());
		// Builds name=value pairs joined by '&', with values URL-encoded as UTF-8, e.g.
		// "content=hi&contact=&score=5". An encoding failure leaves the body partly built.
		StringBuilder strBuf = new StringBuilder();
		try {
			Iterator<NameValuePair> ite = params.iterator();
			while (ite.hasNext()) {
				NameValuePair entry = ite.next();
				strBuf.append(entry.getName()).append("=")
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				if (ite.hasNext()) {
					strBuf.append('&');
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		LogHelper.i(TAG, "param:" + strBuf);
		// The encoded body holds only ASCII, so the default charset gives the same bytes as UTF-8.
		byte[] data = strBuf.toString().getBytes();
		for (String server : servers) {
			HttpURLConnection conn = null;
			DataOutputStream wr = null;
			try {
				LogHelper.d(TAG, "server:" + server);
				// Connect waits up to 20 s and read waits up to 10 s. The extra headers come from
				// ApiHelper.getCommentHeaders and are added after the content type.
				conn = URLUtils.getNormalCon(server, true);
				conn.setDoOutput(true);
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(10000);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				Map<String, String> headers = ApiHelper
						.getCommentHeaders(getActivity(), null);
				Set<String> headerKeys = headers.keySet();
				Iterator<String> itr = headerKeys.iterator();
				while (itr.hasNext()) {
					String key = itr.next();
					conn.addRequestProperty(key, headers.get(key));
				}

				conn.connect();

				wr = new DataOutputStream(conn.getOutputStream());
				wr.write(data);
				wr.flush();
				wr.close();
				// Reading the response code finishes the request. Success means HTTP 200 and a
				// UTF-8 body containing the text "true"; any other status, or any exception,
				// leaves res false.
				int status = conn.getResponseCode();
				if (status == HttpStatus.SC_OK) {
					byte[] responseData = CommentUtils.readStream(conn
							.getInputStream());
					String result = new String(responseData, "UTF-8");
					res = result.contains("true");
					if (res) {
						JSONObject jo = new JSONObject(result)
								.getJSONObject("info");
					}
					LogHelper.i("---------", "javaHttpPost请求方式成功，返回数据如下："
							+ result);
				} else {
					LogHelper.i("---------", "javaHttpPost方式请求失败: " + status);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				if (wr != null) {
					try {
						wr.flush();
						wr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return res;

	}

	/**
	 * 发送评论
	 * */

	private void doComment(final String content) {
		waitHandling("正在提交中", new Runnable() {

			@Override
			public void run() {
				boolean result = javaHttpPost(content,
						CommentUtils.getMac(getActivity()));
				if (result) {
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showShort("感谢您的互动");
						}
					});
					// The 500 ms pause lets the thank-you toast show before the editor is cleared
					// and the list is asked to refresh (true).
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							editText.setText("");
							backToCommentList(true);
						}
					});
				} else {
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showShort("提交失败了, 待会儿再试试吧...");
						}
					});
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Hides the keyboard while the editor still has its window token, before the view is torn
		// down.
		hideInput2();
		super.onDestroyView();
	}

	/**
	 * 隐藏软件盘
	 * */

	public void hideInput2() {
		if (editText != null) {
			removeKeyboard(editText.getWindowToken());
		}
	}

	/**
	 * HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly still showing.
	 */
	public void removeKeyboard(IBinder binder) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(binder,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Any exception, such as one from a missing activity, is caught and printed, so the click
	 * handler continues.
	 */
	private void hideInput() {
		try {
			if (editText != null) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
