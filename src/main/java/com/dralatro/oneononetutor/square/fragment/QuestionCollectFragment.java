/*
 * Shows the signed-in user's favorited questions as a paged list with pull-to-refresh, load-more,
 * tap-to-open and a long-press dialog that removes a favorite. Every list load goes through
 * loadDatas, which fetches up to LIMIT items after a cursor id. The caller sets the shared state
 * field just before calling it, and refreshData reads state to decide whether to replace the rows
 * or append to them. Removal sends a blocking request on a background executor and posts its UI
 * changes back through mHandler. Failure messages, the empty message and retry all share one
 * container, whose text view is also the retry button.
 */
package com.dralatro.oneononetutor.square.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.gallerio.libDroid.util.MiscUtils;
import com.github.gallerio.log4android.LogManager;
import com.google.gson.Gson;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.libcommon.Utils;
import com.dralatro.oneononetutor.AppConfig;
import com.dralatro.oneononetutor.adapter.QuestionFavoriteAdapter;
import com.dralatro.oneononetutor.api.RequestManager;
import com.dralatro.oneononetutor.fragment.BaseFragment;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.login.activity.LoginActivity;
import com.dralatro.oneononetutor.square.activity.QuestionDeTailsActivity;
import com.dralatro.oneononetutor.square.contract.BaseResp;
import com.dralatro.oneononetutor.square.contract.Favorite;
import com.dralatro.oneononetutor.square.contract.QuestionListForFavResp;
import com.dralatro.oneononetutor.square.dialog.MoreDialog;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.oneononetutor.view.PullDownRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.simcpux.MD5;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionCollectFragment extends BaseFragment {

	private static final String TAG = QuestionCollectFragment.class.getSimpleName();

	/**
	 * Page size, and also the threshold for paging: a page shorter than this turns load-more off.
	 */
	private static final int LIMIT = 20;
	/**
	 * Values for state: REQUEST is the first load or a retry, REFRESH is the swipe gesture and
	 * ADDMORE is load-more. refreshData handles REQUEST and REFRESH the same way.
	 */
	private static final int REQUEST = 0;
	private static final int REFRESH = 1;
	private static final int ADDMORE = 2;

	@InjectView(R.id.question_collect_refresh)
	SwipeRefreshLayout mRefresh;

	@InjectView(R.id.question_collect_list)
	PullDownRefreshListView mCollectList;

	@InjectView(R.id.collect_data_fail_container)
	LinearLayout mDataFailContainer;

	@InjectView(R.id.collect_data_fail)
	TextView getDataFail;

	@InjectView(com.dralatro.casuallook.R.id.loading_container)
	LinearLayout loading;

	private QuestionFavoriteAdapter adapter;
	private Gson mGson;
	private int state = REQUEST;
	/**
	 * Favorite id of the last item on the most recent non-empty page. It is the cursor for
	 * load-more, while first-page loads pass null instead.
	 */
	private String lastFavoriteId;
	/**
	 * removeItem and the failure toasts are posted here from the executor thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Kept so that a second long press can dismiss the dialog that is still showing.
	 */
	private MoreDialog moreDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_question_collect, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must run before initView, which dereferences the injected fields.
		ButterKnife.inject(this,view);
		mGson = new Gson();
		initView();
		lazyLoad();
	}

	private void initView() {

		mRefresh.setColorSchemeResources(com.dralatro.login.R.color.theme_green, R.color.theme_origin, R.color.theme_blue);
		mRefresh.setSize(SwipeRefreshLayout.DEFAULT);
		mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Ends any load-more in progress, and the null cursor restarts paging from the
				// first page.
				mCollectList.finishLoading();
				state = REFRESH;
				loadDatas(null);
			}
		});

		adapter = new QuestionFavoriteAdapter(getActivity());
		mCollectList.setAdapter(adapter);
		Utils.setAbsListViewAnimations(mCollectList, adapter);
		// The empty header is not selectable and shifts positions by one. For this reason the
		// listeners read items through parent.getItemAtPosition, which accounts for the header.
		mCollectList.addHeaderView(new View(getActivity()),null,false);
		mCollectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				final Favorite item = (Favorite) parent.getItemAtPosition(position);
				// A deleted question only shows a toast and is not opened.
				if(item.getQuestionDeleted() == 1){
					ToastUtils.showShort(getResources().getString(R.string.question_has_deleted));
				}else{
					final Intent intent = new Intent(getActivity(), QuestionDeTailsActivity.class);
					intent.putExtra("question_id", item.getQuestionId());
					// onActivityResult reloads on result code 32 without checking this request
					// code.
					startActivityForResult(intent, 33);
				}
			}
		});
		mCollectList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final Favorite item = (Favorite) parent.getItemAtPosition(position);
				showCollectDialog(item);
				// Returning true consumes the long press.
				return true;
			}
		});

		mCollectList.setOnLoadListener(new PullDownRefreshListView.OnLoadListener() {
			@Override
			public void onLoad(PullDownRefreshListView pullableListView) {
				// Stops the swipe spinner so only the footer shows progress, then fetches the page
				// after the last item shown.
				mRefresh.setRefreshing(false);
				state = ADDMORE;
				loadDatas(lastFavoriteId);
			}
		});
	}

	private void showCollectDialog(final Favorite favorite) {

		// Taps that come too fast are dropped with only a warning logged.
		if (!AppConfig.getApConfig().isClickAble()) {
			LogHelper.LOGW(TAG, "cannot click too fast");;
		} else {

			if (moreDialog != null && moreDialog.getShowsDialog()) {
				//之前已经显示了的话则关闭之前的
				moreDialog.dismiss();
			}
			moreDialog = MoreDialog.newInstance(2);
			// The dialog is told the item is already collected whenever it has a non-empty
			// favorite id.
			moreDialog.setHasCollection(!TextUtils.isEmpty(favorite.getFavoriteId()));
			moreDialog.setCollectionClickListener(new MoreDialog.OnCollectionClickListener() {
				@Override
				public void onCollection() { }

				@Override
				public void onCancelCollection() {
					if (!AppConfig.getApConfig().isClickAble()) {
						LogHelper.LOGW(TAG, "cannot click too fast");
					} else {
						// Removal runs only when the user is logged in; otherwise ensureHadLogin
						// has already shown a toast or opened login.
						if (ensureHadLogin()) {
							cancelCollectionRequest(PersonalCenterHelper.getUserid(),favorite);
						}
					}
				}
			});
			moreDialog.show(getChildFragmentManager(), "collectDialog");

		}

	}

	/**
	 * Returns true only when logged in. Otherwise it shows a toast if a login is already in
	 * progress, or else launches LoginActivity with request code 1.
	 */
	private boolean ensureHadLogin() {

		boolean haveLogin = true;

		if (!PersonalCenterHelper.isLogin()) {
			haveLogin = false;
			if (PersonalCenterHelper.isLogining()) {
				ToastUtils.showShort(R.string.logining_tip);
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent, 1);
			}
		}
		return haveLogin;
	}

	private void cancelCollectionRequest(final String uid,final Favorite favorite) {
		// Runs off the calling thread because putHttpResult blocks. Every outcome is posted back
		// to mHandler before touching views.
		MiscUtils.getExecutor().execute(
				new Runnable() {
					@Override
					public void run() {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair("uid", uid));
						nvps.add(new BasicNameValuePair("favoriteId",favorite.getFavoriteId()));
						String result = NetHelper.putHttpResult(
								ServerAddressFactory.getBuilder().getCollectionUrl(), nvps);
						// A null or empty result falls to the generic failure toast below.
						if(!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// Parsing into a JSONObject first makes malformed text raise
								// JSONException before Gson sees it.
								final BaseResp collectionResp = mGson.fromJson(String.valueOf(jsonObject),BaseResp.class);
								// Response number 0 is success, so the row is removed locally
								// without reloading the list.
								if (collectionResp.getResponseNo() == 0) {
									LogManager.d(TAG, getString(R.string.cancel_collection_error));
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											adapter.removeItem(favorite);
											// When the last row is removed, the empty-list message
											// takes the list's place.
											if(adapter.getCount() < 1) {
												QuestionCollectFragment.this.showDataFailText(getString(R.string.my_collection_none_data));
											}
										}
									});
								} else {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											ToastUtils.showShort(
													QuestionCollectFragment.this.getToastFailText(
															collectionResp,
															QuestionCollectFragment.this.getString(R.string.cancel_collection_error)));
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e(TAG, "Getting json data of record feedback for online version error !");
								// A plain Object here means getToastFailText can add only the
								// offline notice in front of the message.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										ToastUtils.showShort(
												QuestionCollectFragment.this.getToastFailText(new Object(),QuestionCollectFragment.this.getString(R.string.cancel_collection_error)));
									}
								});
							}
						}else{
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									ToastUtils.showShort(
											QuestionCollectFragment.this.getToastFailText(new Object(),QuestionCollectFragment.this.getString(R.string.cancel_collection_error)));
								}
							});
						}

					}
				}
		);
	}

	private void loadDatas(String lastFavoriteId) {

		// Cancels earlier list requests under the same tag, so only the latest response reaches
		// refreshData.
		RequestManager.cancelAll("QuestionListForCollect");

		NetHelper.getJSONRequest(ServerAddressFactory.getBuilder().getQuestionListForFav(PersonalCenterHelper.getUserid(),lastFavoriteId, LIMIT),
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
						QuestionListForFavResp collectionResp = mGson.fromJson(String.valueOf(jsonObject), QuestionListForFavResp.class);
				// A null parse result is shown as an empty collection, not as an error.
				if (collectionResp == null) {
					QuestionCollectFragment.this.showDataFailText(getString(R.string.my_collection_none_data));
				} else {
					LogHelper.LOGD(TAG,"response result =" + collectionResp.getResponseNo());
					if (collectionResp.getResponseNo() == 0) {
						QuestionCollectFragment.this.refreshData(collectionResp);
					} else {
						QuestionCollectFragment.this.requestError(collectionResp);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogHelper.LOGD(TAG, volleyError.toString());
				// A plain Object makes the failure text fall back to the offline or generic
				// load-failure wording.
				QuestionCollectFragment.this.requestError(new Object());
			}
		}, NetHelper.getNormalHeaders("cn.dorvemex.android.fullMark.Client",
				MD5.getMessageDigest("cn.dorvemex.android.fullMark.Client".getBytes())), "QuestionListForCollect");
	}

	@Override
	public void onDestroy() {
		// Cancels the list request still in flight so its callbacks do not run on a detached fragment.
		RequestManager.cancelAll("QuestionListForCollect");
		super.onDestroy();
	}

	@Override
	protected void lazyLoad() {
		// Leaves state as it is, so the page only replaces the rows when state is already REQUEST
		// or REFRESH.
		showLoading();
		mCollectList.finishLoading();
		loadDatas(null);
	}

	/**
	 * Clears every progress indicator and any old failure text first, and only then applies the
	 * page.
	 */
	private void refreshData(QuestionListForFavResp publicResp) {
		mCollectList.finishLoading();
		hideLoading();
		hideDataFailText();
		mRefresh.setRefreshing(false);

		// An empty page shows the empty message for first-page loads; an empty load-more page ends
		// paging.
		if (publicResp.getFavoriteList() == null || publicResp.getFavoriteList().size() == 0) {
			if(state == REQUEST || state == REFRESH) {
				if(adapter != null){
					// Clears previously shown rows so that they do not stay visible under the
					// empty message.
					adapter.setDatas(new ArrayList<Favorite>());
				}
				showDataFailText(getString(R.string.my_collection_none_data));
			}else{
				LogManager.d(TAG,"no more data");
				mCollectList.setAddMore(false);
			}

		} else {
			int count = publicResp.getFavoriteList().size();
			lastFavoriteId = publicResp.getFavoriteList().get(count-1).getFavoriteId();
			// For example, 20 items keeps load-more on and 13 turns it off. If a full page happens
			// to be the last one, the next load-more returns empty and turns paging off there.
			mCollectList.setAddMore(count >= LIMIT);
			if(state == REQUEST || state == REFRESH) {
				if(adapter == null){
					adapter = new QuestionFavoriteAdapter(getActivity());
					Utils.setAbsListViewAnimations(mCollectList, adapter);
				}

				adapter.setDatas(publicResp.getFavoriteList());
				// Scrolls back to the top after the rows are replaced.
				mCollectList.setSelection(0);
			}else{
				if(adapter != null){
					adapter.addMoreDatas(publicResp.getFavoriteList());
				}
			}
		}

	}

	private void requestError(Object reason) {
		mCollectList.finishLoading();
		mRefresh.setRefreshing(false);
		showDataFailText(getFailText(reason));
		hideLoading();
		// With an empty msg, the toast is just the server message or offline notice followed by a
		// comma.
		ToastUtils.showShort(getToastFailText(reason, ""));
	}

	/**
	 * The loading container and the refresh layout are shown as alternatives; hideLoading swaps
	 * them back.
	 */
	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
		mRefresh.setVisibility(View.GONE);
	}

	private void hideLoading() {
		loading.setVisibility(View.GONE);
		mRefresh.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the text for the failure container. For example, a BaseResp with message "M" gives
	 * "M," plus the retry prompt. A plain Object while offline gives the no-internet text, a comma
	 * and the retry prompt.
	 */
	private String getFailText(Object reason) {
		String loadFail = getString(R.string.student_load_fail2);
		String statusText = loadFail;

		if (!AppUtils.getNetWorkStatus(getActivity())) {
			statusText = getString(R.string.student_no_internet);
		}

		return (reason instanceof BaseResp ? ((BaseResp) reason).getResponseMsg()
				: statusText) + "," + getString(R.string.student_click_retry);
	}

	/**
	 * The server message, when present, replaces the offline notice. A non-empty tip is joined to
	 * msg with a comma, so offline with msg "Y" gives the no-internet text plus ",Y".
	 */
	private String getToastFailText(Object reason, String msg) {
		String tip = "";
		if (!AppUtils.getNetWorkStatus(getActivity())) {
			tip = getString(R.string.student_no_internet);
		}
		if (reason instanceof BaseResp) {
			tip = ((BaseResp) reason).getResponseMsg();
		}

		if (!tip.equals("")) {
			tip = tip + ",";
		}

		return (tip + msg);
	}

	private void showDataFailText(String msg) {
		if (null != mDataFailContainer) {
			mDataFailContainer.setVisibility(View.VISIBLE);
			if (null != getDataFail) {
				getDataFail.setText(msg);
			}
		}
		// Attaches the slide-in animation after the text is set. It plays when the container is
		// next laid out.
		setLayoutAnimation(mDataFailContainer);
	}

	private void setLayoutAnimation( ViewGroup container) {
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.move_from_bottom);
		LayoutAnimationController controller = new LayoutAnimationController(anim);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		// Each child starts its animation 0.3 of the animation's duration after the previous
		// child, in normal order.
		controller.setDelay(0.3f);
		container.setLayoutAnimation(controller);
	}

	private void hideDataFailText() {
		if (null != mDataFailContainer) {
			mDataFailContainer.setVisibility(View.GONE);
		}
	}

	@OnClick(R.id.collect_data_fail)
	void dataFail() {
		hideDataFailText();
		showLoading();
		state = REQUEST;
		loadDatas(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any launched activity that returns result code 32 triggers a first-page reload.
		if(resultCode == 32){
			mCollectList.finishLoading();
			state = REQUEST;
			loadDatas(null);
		}
	}
}
