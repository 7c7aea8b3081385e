/*
 * Shows a feedback form with a required message and contact field, counts down the room left in a
 * 500-character budget, and posts the form to the feedback endpoint from inside waitHandling. The
 * optional teacher id from the arguments picks the role sent with the post (1 with an id, 0
 * without) and the id used for the update check in onStart. It also decides whether the contact
 * field falls back to the logged-in user's name. The last contact entered is kept in the
 * "feedback" shared preferences and restored when the view is created. Results of the post reach
 * the views only through runnables posted to the shared handler.
 */
package com.dralatro.yu.feekbackandcomment.fragment.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralatro.personcenter.LibFACPersonalCenterHelper;
import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.activity.ActivityBase;
import com.dralatro.yu.feekbackandcomment.data.App;
import com.dralatro.yu.feekbackandcomment.fragment.FragmentBase;
import com.dralatro.yu.feekbackandcomment.fragment.SimpleTextWatcher;
import com.dralatro.yu.feekbackandcomment.helper.ApiHelper;
import com.dralatro.yu.feekbackandcomment.helper.LogHelper;
import com.dralatro.yu.feekbackandcomment.util.AppInfoUtils;
import com.dralatro.yu.feekbackandcomment.util.CacheDataUtils;
import com.dralatro.yu.feekbackandcomment.util.CommentUtils;
import com.dralatro.yu.feekbackandcomment.util.ToastUtils;
import com.dralatro.yu.feekbackandcomment.util.URLUtils;
import com.dralatro.yu.feekbackandcomment.view.SizeChangeCallbackRelativeLayout;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FeedBackSubmitFragment extends FragmentBase implements View.OnClickListener {
	private static final String TAG = "FragmentFeedBack";
	private static final String TEACHER_ID = "teacherId";
	/**
	 * Kept after the first inflation, so later onCreateView calls on the same instance return this
	 * tree without inflating or wiring listeners again.
	 */
	SizeChangeCallbackRelativeLayout rootView;
	ScrollView scrollView;
	LinearLayout innerContainer;
	EditText editContent;
	EditText editContact;
	View btnFeedBack;
	TextView topCount;
	/**
	 * Stays null unless the two-argument newInstance put it in the arguments; parseData copies it
	 * in onAttach.
	 */
	private String teacherId;
	/**
	 * Last user id seen by onResume; starts null, so the first non-null UID counts as a change.
	 */
	private String uid;

	/**
	 * Form for the logged-in user: no arguments are set, so teacherId stays null and role "0" is
	 * sent.
	 */
	public static FeedBackSubmitFragment newInstance(Handler handler) {
		FeedBackSubmitFragment fragment = new FeedBackSubmitFragment();
		fragment.setHandler(handler);
		return fragment;
	}

	/**
	 * The id goes into the arguments bundle, so parseData can read it back in onAttach.
	 */
	public static FeedBackSubmitFragment newInstance(String teacherId,
			Handler handler) {
		FeedBackSubmitFragment addFeedbackFragment = new FeedBackSubmitFragment();
		Bundle args = new Bundle();
		args.putString(TEACHER_ID, teacherId);
		addFeedbackFragment.setArguments(args);
		addFeedbackFragment.setHandler(handler);
		return addFeedbackFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parseData();

	}

	@Override
	public void onStart() {
		super.onStart();
		// After the back icon and title are set, message 770 carries 1 in arg1 when updates are
		// pending for the teacher id, or for the current UID when there is no teacher id, and 0
		// otherwise.
		setupActionBar();
		// tell the host whether there are feedback updates pending
		getHandler()
				.obtainMessage(
						770,
						CacheDataUtils.getNeedFeedbackUpdate(
								App.getContext(),
								TextUtils.isEmpty(teacherId) ? LibFACPersonalCenterHelper
										.getUID() : teacherId) ? 1 : 0, 0)
				.sendToTarget();
	}

	/**
	 * Acts only when the host is an ActivityBase; the back icon is swapped only when the action
	 * bar has a custom view, but the title is set in either case.
	 */
	private void setupActionBar() {
		if (getActivity() != null
				&& getActivity() instanceof ActivityBase) {
			ActionBar ab = ((ActivityBase) getActivity())
					.getSupportActionBar();
			if (ab != null) {
				if (ab.getCustomView() != null) {
					View mCustomView = ab.getCustomView();
					ImageButton ib = (ImageButton) mCustomView
							.findViewById(R.id.actionbar_back);
					ib.setImageResource(R.drawable.btn_go_back_normal);
				}
			}
			setActionBarTitle("反馈");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = (SizeChangeCallbackRelativeLayout) inflater.inflate(
					R.layout.lib_fac_fragment_feedback_submit, container, false);
			innerContainer = (LinearLayout) rootView
					.findViewById(R.id.inner_container);
			scrollView = (ScrollView) rootView
					.findViewById(R.id.feedback_scroll);

			editContent = (EditText) rootView.findViewById(R.id.responseContent);
			editContact = (EditText) rootView.findViewById(R.id.responseContact);

			// When the keyboard opens while the contact field has focus, the scroll view moves to
			// the inner container's height, the bottom of the form. The scroll is posted through
			// the handler instead of run directly, so it happens after this callback returns.
			rootView.setOnLayoutCallBack(new SizeChangeCallbackRelativeLayout.OnLayoutCallBack() {

				@Override
				public void keyBoardOpen() {
					if (editContact.hasFocus()) {
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								scrollView.scrollTo(0,
										innerContainer.getHeight());
							}
						});
					}
				}

				@Override
				public void keyBoardClose() {


				}
			});
			editContent.addTextChangedListener(new SimpleTextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					super.afterTextChanged(s);

					updateTopCount();
				}
			});
			editContact.setOnEditorActionListener(editorActionListener);
			btnFeedBack = rootView.findViewById(R.id.btnResponse);
			topCount = (TextView) rootView.findViewById(R.id.feedback_top_count);
			btnFeedBack.setOnClickListener(this);

		}
		return rootView;
	}

	private void parseData() {
		if (getArguments() != null && getArguments().containsKey(TEACHER_ID)) {
			teacherId = getArguments().getString(TEACHER_ID);
		}
	}

	/**
	 * Any editor action on the contact field, such as the keyboard's done key, submits the form;
	 * returning false lets the default handling continue.
	 */
	final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
			doFeedBack();
			return false;
		}
	};

	/**
	 * Shows how many of the 500 characters remain, or a fixed out-of-room text once t reaches 0 or
	 * less.
	 */
	void updateTopCount() {
		if (topCount != null) {
			int t = 500;
			t -= editContent != null ? editContent.getText().length() : 0;
			if (t > 0) {

				SpannableString ss = new SpannableString("还可以输入"+t+"字");

				// The span starts after the five-character prefix and covers only the digits, in
				// opaque red. Example: 37 characters typed gives t = 463, so indices 5 to 8 are
				// coloured.
				ss.setSpan(new ForegroundColorSpan(0xffff0000), 5, 5 + String.valueOf(t).length(),
						 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				topCount.setText(ss);
			} else {
				topCount.setText("不能再输入");
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// sp must be set before loadArgs, which reads nothing while sp is null. A saved contact
		// wins. Otherwise the user name is filled in only when there is no teacher id, and a
		// teacher starts with an empty contact field.
		sp = getActivity().getSharedPreferences("feedback", Context.MODE_PRIVATE);
        loadArgs();
		if (editContact != null) {
            if (!TextUtils.isEmpty(author)) {
                editContact.setText(author);
            } else {
                editContact.setText(TextUtils.isEmpty(teacherId) ? LibFACPersonalCenterHelper
                        .getUserName() : "");
            }
        }
	}


    /**
     * The private "feedback" preference file, set in onViewCreated.
     */
    SharedPreferences sp;
    static final String KEY_AUTHOR = "key_feedback_author";
    /**
     * Contact shared by the preferences, the form and the submit task; doFeedBack sets it before
     * saveArgs, and the posted runnable reads the field when it runs.
     */
    String author = null;

    void loadArgs() {
        if (sp != null) {
            author = sp.getString(KEY_AUTHOR, "");
        }
    }

    /**
     * Called before the post starts, so the contact is stored even when the submission fails.
     */
    void saveArgs() {
        if (sp != null) {
            sp.edit().putString(KEY_AUTHOR, author).apply();
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		updateTopCount();
		// The login checks run only for the form without a teacher id. A non-null UID that differs
		// from the last one seen is recorded and hides the login tip. A null or empty UID opens
		// the login dialog again on every resume.
		if (TextUtils.isEmpty(teacherId)) {
			if (!(LibFACPersonalCenterHelper.getUID() == null || LibFACPersonalCenterHelper
					.getUID().equals(uid))) {
				onUserChange();
				if (rootView != null) {
					rootView.findViewById(R.id.login_tip).setVisibility(
							View.GONE);
				}
			}
			if (TextUtils.isEmpty(LibFACPersonalCenterHelper.getUID())) {
				showLoginTipDialog();
			}
		}
	}

	private void onUserChange() {
		uid = LibFACPersonalCenterHelper.getUID();
	}

	/**
	 * Dereferences getActivity(), so it needs an attached fragment.
	 */
	private void removeKeyboard(IBinder token) {
		((InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(token,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onDestroyView() {
		hideInput();
		super.onDestroyView();
		LogHelper.D("xxxx", "onDestroyView");
	}

	/**
	 * Both fields are dereferenced, so this only works after onCreateView has set them.
	 */
	public void hideInput() {
        removeKeyboard(editContent.getWindowToken());
        removeKeyboard(editContact.getWindowToken());
    }

	/**
	 * The dialog can't be cancelled, so the user must pick one of two paths. One logs in through
	 * CommentUtils.loginPC; the other, cancel, shows the inline login tip instead.
	 */
	private void showLoginTipDialog() {
		AlertDialog d = new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.lib_fac_deer_tip))
				.setMessage(getString(R.string.lib_fac_login_tip))

				.setPositiveButton(getString(R.string.lib_fac_go_to_login),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										CommentUtils.loginPC(getActivity());
									}
								})

						.setNegativeButton(getString(R.string.lib_fac_cancel),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										if (rootView != null) {

											rootView.findViewById(
													R.id.login_tip)
													.setVisibility(View.VISIBLE);

										}
									}
								}).create();
		d.setCancelable(false);
		d.show();
	}

    @Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnResponse) {
			doFeedBack();
		}
	}

    /**
     * Reads both fields and rejects the submit with a toast if either is blank after trimming.
     * Otherwise it stores the contact, hides the keyboard and runs the post inside waitHandling.
     * The untrimmed text is what gets sent.
     */
    void doFeedBack( ) {

		String content = "";
		String user = "";

		if (editContent != null && editContent.getText() != null) {
			content = editContent.getText().toString();
		}
		if (editContact != null && editContact.getText() != null) {
			user = editContact.getText().toString();
		}

		if (TextUtils.isEmpty(content.trim()) || TextUtils.isEmpty(user.trim())) {
			ToastUtils.showShort("反馈的内容和联系方式属于必填信息哦");
			return;
		}
		final String contentCopy = content;
		author = user;
		hideInput();
        saveArgs();
		waitHandling("正在反馈中", new Runnable() {
			@Override
			public void run() {
				// On success the thanks toast is posted first, then the content field is cleared
				// after a 100 ms pause. The contact field keeps its text so the next submit reuses
				// it.
				final boolean ret = javaHttpPost(contentCopy, author,
						CommentUtils.getMac(getActivity()));
				if (ret) {
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showShort("感谢您的反馈, 我们会尽快进行回复的.");
						}
					});
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							if (editContent != null) {
								editContent.setText("");
							}
						}
					});

				} else {

					getHandler().post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showShort("提交失败了, 待会儿再试试吧...");
						}
					});


				}
			}
		});


	}

	/**
	 * Form fields go in the order content, contact, role; role is "0" without a teacher id and "1"
	 * with one.
	 */
	List<NameValuePair> getParams(String content, String contact, String mac) {
		AppInfoUtils appInfoUtils = new AppInfoUtils(getActivity());

		appInfoUtils.getAppversionCode();

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("content", content));
		nvps.add(new BasicNameValuePair("contact", contact));
		nvps.add(new BasicNameValuePair("role",  TextUtils.isEmpty(teacherId) ? "0" : "1"));

		return nvps;
	}

	/**
	 * URL-encodes the fields into a body such as content=hi&contact=a%40b.c&role=0, then posts it
	 * to each address in servers, which here holds only the feedback address. Returns true only
	 * when a server answers 200 with a body containing "true". An exception raised before that
	 * check is printed and leaves res as it was.
	 */
	public boolean javaHttpPost(String content, String contact, String mac) {
		List<String> servers = new ArrayList<String>();
		String add = ApiHelper.getAddFeedbackAddress();
		servers.add(add);

		StringBuilder param = new StringBuilder();
		try {
			List<NameValuePair> params = getParams(content, contact, mac);

			for (Iterator<NameValuePair> iterator = params.iterator(); iterator
					.hasNext();) {
				NameValuePair nvpTmp = iterator.next();
				param.append(nvpTmp.getName());
				param.append("=");
				param.append(URLEncoder.encode(nvpTmp.getValue(), "UTF-8"));
				if (iterator.hasNext()) {
					param.append('&');
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean res = false;
		LogHelper.i(TAG, "param:" + param);
		// After URL encoding the body is ASCII, so the default charset does not change the bytes.
		byte[] postData = param.toString().getBytes();
		for (String server : servers) {
			DataOutputStream dos = null;
			HttpURLConnection conn = null;
			try {
				LogHelper.d(TAG, "server:" + server);
				conn = URLUtils.getNormalCon(server, true);
				conn.setDoOutput(true);
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(10000);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Extra headers from ApiHelper, chosen by teacherId, are added after the content
				// type.
				Map<String, String> headers = ApiHelper.getFeedbackHeaders(getActivity(), teacherId);
				Set<String> keys = headers.keySet();
				for (Iterator<String> i = keys.iterator(); i.hasNext(); ) {
					String name = i.next();
					conn.addRequestProperty(name, headers.get(name));
				}
				conn.connect();
				dos = new DataOutputStream(conn.getOutputStream());
				dos.write(postData);
				dos.flush();
				dos.close();
				int statusCode = conn.getResponseCode();
				// Only 200 counts. The body is read as UTF-8, and success is a plain substring
				// test for "true" made before the body is parsed as JSON.
				if (statusCode == HttpURLConnection.HTTP_OK) {
					byte[] data = CommentUtils.readStream(conn.getInputStream());
					String response = new String(data, "UTF-8");
					res = response.contains("true");
					if (res) {
						JSONObject ob = new JSONObject(response);
						ob.getInt("id");
					}
					LogHelper.i("---------",
							"javaHttpPost请求方式成功，返回数据如下：" + response);
				} else {
					LogHelper.E("---------", "javaHttpPost方式请求失败: " + statusCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Disconnects even on failure. dos is closed again here to cover a write that
				// threw, and an IOException from that second close is printed and ignored.
				if (conn != null) {
					conn.disconnect();

				}
				if (dos != null) {
					try {
						dos.flush();
						dos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return res;
	}
}
