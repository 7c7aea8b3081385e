package com.dralatro.oneononetutor.fragment.about;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.fragment.BaseFragment;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

/**
 * Shares a text (title and content) to QQ, Qzone, WeChat, Moments or Weibo. The content comes from
 * the argument SHARE_CONTENT, else it recommends the app. Each platform is reached through its
 * own app with a plain send intent; mShare is that intent, null when no app on the device takes a
 * shared text. Subclasses (the invitation page) set their own title and content and lay out
 * their own page around shareView.
 */
public class ShareFragment extends BaseFragment {
    public static final String SHARE_CONTENT = "share_content";

    /**
     * Grid positions 0 to 3; position 4 is Weibo, shared by package name.
     */
    private static final SHARE_MEDIA[] MEDIAS = {SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE};

    /**
     * Loaded here so that subclasses can use it in their own onCreate.
     */
    protected String invitationCode;
    protected GridView shareView;
    protected ShareAdapter adapter = new ShareAdapter();
    protected Intent mShare;

    private String title;
    private String content;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        invitationCode = PersonalCenterHelper.getInvitationCode();
        String appName = getString(com.jit.video.R.string.app_name);
        setTitle(appName);
        if (getArguments() != null && getArguments().getString(SHARE_CONTENT) != null) {
            setContent(getArguments().getString(SHARE_CONTENT));
        } else {
            setContent(getString(R.string.share_default_content, appName));
        }
        mShare = new Intent(Intent.ACTION_SEND).setType("text/plain");
        if (mShare.resolveActivity(getActivity().getPackageManager()) == null) {
            mShare = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.share_content)).setText(content);
        shareView = (GridView) view.findViewById(R.id.gv_share);
        // Same order as invitation_share_strings and MEDIAS.
        adapter.setDrawers(new int[]{R.drawable.btn_share_qq, R.drawable.btn_share_qq_space, R.drawable.btn_share_wechat,
                R.drawable.btn_share_friend_circle, R.drawable.btn_share_sina_weibo});
        adapter.setShareStrings(getResources().getStringArray(R.array.invitation_share_strings));
        adapter.setLayoutId(R.layout.share_invitation_item);
        shareView.setAdapter(adapter);
        shareView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getSDFreeSize() < 500 || getAvailableInternalMemorySize() < 500) {
                    showToast(getString(R.string.no_memory));
                } else if (position >= MEDIAS.length) {
                    share("com.sina.weibo");
                } else if (mShare == null) {
                    showToast(getString(R.string.disable_share_as_no_permission));
                } else {
                    shareByUM(MEDIAS[position]);
                }
            }
        });
    }

    @Override
    protected void lazyLoad() {
    }

    /**
     * Free space on the external storage in MB, 0 when it is not mounted.
     */
    protected long getSDFreeSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return getFreeSize(Environment.getExternalStorageDirectory());
    }

    /**
     * Free space on the internal data storage in MB.
     */
    protected long getAvailableInternalMemorySize() {
        return getFreeSize(Environment.getDataDirectory());
    }

    private static long getFreeSize(File path) {
        StatFs stat = new StatFs(path.getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024 / 1024;
    }

    protected void shareByUM(SHARE_MEDIA media) {
        if (media == SHARE_MEDIA.QQ) {
            share("com.tencent.mobileqq");
        } else if (media == SHARE_MEDIA.QZONE) {
            share("com.qzone");
        } else {
            // Friends and Moments are both chosen inside WeChat.
            share("com.tencent.mm");
        }
    }

    /**
     * Sends the title and content to the app with this package; tells the user when it is not
     * installed.
     */
    protected void share(String pkg) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setPackage(pkg);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.share_app_not_installed));
        }
    }

    /**
     * One cell per share target: its icon (imageView) and its name (textview) in the given layout.
     */
    public class ShareAdapter extends BaseAdapter {
        private int[] drawers = new int[0];
        private String[] shareStrings;
        private int layoutId;

        public void setDrawers(int[] drawers) {
            this.drawers = drawers;
        }

        public void setShareStrings(String[] shareStrings) {
            this.shareStrings = shareStrings;
        }

        public void setLayoutId(int layoutId) {
            this.layoutId = layoutId;
        }

        @Override
        public int getCount() {
            return drawers.length;
        }

        @Override
        public Object getItem(int position) {
            return shareStrings[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.imageView)).setImageResource(drawers[position]);
            ((TextView) convertView.findViewById(R.id.textview)).setText(shareStrings[position]);
            return convertView;
        }
    }
}
