/*
 * Invitation screen that shows the user's invitation code, the campaign dates, a total invitation
 * count and a rule line. It lets the user copy an invite message or share it. The class extends
 * ShareFragment, which supplies invitationCode, the share adapter, mShare and the share helpers.
 * onCreate reads the dates and sets the share title and text. onViewCreated binds the views, calls
 * refreshUI, and wires the copy button and the share grid. onResume closes the activity if the
 * user is logged out and otherwise calls refreshUI. refreshUI reloads the code from
 * PersonalCenterHelper and switches the code text, its colour, the shadow overlay and whether the
 * copy button is enabled.
 */
package com.dralatro.oneononetutor.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.fragment.about.ShareFragment;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class InvitationFragment extends ShareFragment {

    /**
     * Read once in onCreate; refreshUI does not reload them, so the date line shows the values
     * from creation time.
     */
    String invitationStartDate;
    String invitationEndDate;

    ClipboardManager manager;

    TextView tvInvitationCode;
    View shareShadow;
    TextView tvTotalCounts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        invitationStartDate = PersonalCenterHelper.getInvitationStartDate();
        invitationEndDate = PersonalCenterHelper.getInvitationEndDate();
        // Title and content are set only when both dates and the code are non-empty.
        // invitationCode was loaded by ShareFragment.onCreate; refreshUI reloads it later.
        if (!TextUtils.isEmpty(invitationStartDate) && !TextUtils.isEmpty(invitationEndDate) && !TextUtils.isEmpty(invitationCode)) {
            setTitle("来体验黄冈家教，帮我攒钱吧");
            setContent("注册时输入邀请码" + invitationCode + ",就可以帮你的好友攒钱啦~");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invitation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Kept in a field so that the copy click handler can reach it later.
        manager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        tvInvitationCode = (TextView) view.findViewById(R.id.invitation_code);
        shareShadow = view.findViewById(R.id.shadow_view);
        tvTotalCounts = (TextView) view.findViewById(R.id.invitation_total_counts);

        // Must run after the three findViewById calls above, because it writes into those fields.
        refreshUI();

        TextView tvInvitationDate = (TextView) view.findViewById(R.id.invitation_date);
        // Both dates must be non-empty to show the range; if either is empty, the "activity ended"
        // text in grey is shown instead.
        if (!TextUtils.isEmpty(invitationStartDate) && !TextUtils.isEmpty(invitationEndDate)) {
            tvInvitationDate.setText("活动日期：" + invitationStartDate + "~" + invitationEndDate);
            tvInvitationDate.setTextColor(getActivity().getResources().getColor(R.color.has_sign_deep_red));
        } else {
            tvInvitationDate.setText("您来晚了，活动结束了");
            tvInvitationDate.setTextColor(getActivity().getResources().getColor(R.color.person_info_text));
        }

        //  邀请规则上的数值
        TextView tvRule = (TextView) view.findViewById(R.id.invitation_rule);
        // The rule template is formatted with 3, and the span colours exactly one character: the
        // first '3' in the formatted text, which may come from the template itself if the template
        // also holds a '3'.
        String rule = String.format(getString(R.string.invitation_rule), Integer.valueOf(3));
        SpannableStringBuilder style = new SpannableStringBuilder(rule);
        style.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.has_sign_deep_red)),
                rule.indexOf("3"), rule.indexOf("3") + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvRule.setText(style);

        Button btnCopy = (Button) view.findViewById(R.id.btn_copy);
        // refreshUI sets the same state again on each reload. The click handler still copes with an empty code.
        if (TextUtils.isEmpty(invitationCode)) {
            btnCopy.setEnabled(false);
        }
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing nickname becomes an empty prefix, so the message starts directly with
                // "邀请你来注册".
                String preString = PersonalCenterHelper.getNickname();
                if (TextUtils.isEmpty(preString)) {
                    preString = "";
                }

                if (TextUtils.isEmpty(invitationCode)) {
                    invitationCode = "";
                }
                //  这里就没有进行国际化处理，可能有潜在的Bug。比如应用名字
                String copy = preString + "邀请你来注册" + getActivity().getString(com.jit.video.R.string.app_name) + ",邀请码是" + invitationCode + "，http://app.download.example/";
                ClipData clip = ClipData.newPlainText("text", copy);
                manager.setPrimaryClip(clip);
                showToast(getActivity().getString(R.string.copy_success));
            }
        });


        // shareView and adapter come from ShareFragment; the drawable order here must match the
        // switch positions below (0 QQ, 1 Qzone, 2 WeChat, 3 WeChat moments, 4 Weibo).
        shareView = (GridView) view.findViewById(R.id.gv_share);
        adapter.setDrawers(new int[]{R.drawable.btn_share_qq, R.drawable.btn_share_qq_space, R.drawable.btn_share_wechat,
                R.drawable.btn_share_friend_circle, R.drawable.btn_share_sina_weibo});
        adapter.setShareStrings(getActivity().getResources().getStringArray(R.array.invitation_share_strings));
        adapter.setLayoutId(R.layout.share_invitation_item);
        shareView.setFocusable(false);
        shareView.setAdapter(adapter);
        shareView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sharing goes ahead only when both free SD space and available internal memory
                // are at least 500, as measured by the ShareFragment helpers; otherwise only the
                // no_memory toast is shown.
                if (getSDFreeSize() >= 500 && getAvailableInternalMemorySize() >= 500) {
                    switch (position) {

                        // Positions 0 to 3 share through shareByUM and need mShare; when it is
                        // null they show a permission toast and return.
                        case 0: {
                            if (mShare == null) {
                                showToast(getActivity().getString(R.string.disable_share_as_no_permission));
                                return;
                            }
                            shareByUM(SHARE_MEDIA.QQ);
                            break;
                        }

                        case 1: {
                            if (mShare == null) {
                                showToast(getActivity().getString(R.string.disable_share_as_no_permission));
                                return;
                            }
                            shareByUM(SHARE_MEDIA.QZONE);
                            break;
                        }

                        case 2: {
                            if (mShare == null) {
                                showToast(getActivity().getString(R.string.disable_share_as_no_permission));
                                return;
                            }
                            shareByUM(SHARE_MEDIA.WEIXIN);
                            break;
                        }
                        case 3: {
                            if (mShare == null) {
                                showToast(getActivity().getString(R.string.disable_share_as_no_permission));
                                return;
                            }
                            shareByUM(SHARE_MEDIA.WEIXIN_CIRCLE);
                            break;
                        }

                        // Weibo shares through the package-name based share method, and it is the
                        // one position that is not gated on mShare.
                        case 4:
                            share("com.sina.weibo");
                            break;

                        default:
                            break;
                    }
                } else {
                    showToast(getResources().getString(R.string.no_memory));
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a logout made elsewhere closes this screen before refreshUI
        // touches the views.
        if (!PersonalCenterHelper.isLogin()) {
            getActivity().finish();
        } else {
            refreshUI();
        }
    }

    private void refreshUI() {
        // Overwrites the inherited invitationCode field that the copy handler reads, but the share
        // title and text set in onCreate are not rebuilt here.
        invitationCode = PersonalCenterHelper.getInvitationCode();
        if (!TextUtils.isEmpty(invitationCode)) {
            tvInvitationCode.setText(invitationCode);
            shareShadow.setVisibility(View.GONE);
            tvInvitationCode.setTextColor(getActivity().getResources().getColor(R.color.has_sign_deep_red));
        } else {
            tvInvitationCode.setText("活动已结束");
            shareShadow.setVisibility(View.VISIBLE);
            tvInvitationCode.setTextColor(getActivity().getResources().getColor(R.color.person_info_text));
        }

        tvTotalCounts.setText(String.valueOf(PersonalCenterHelper.getInvitationTotalCounts()));
        // Looked up through getView because the button is only a local in onViewCreated; it is
        // enabled exactly when a code exists.
        getView().findViewById(R.id.btn_copy).setEnabled(!TextUtils.isEmpty(invitationCode));
    }
}
