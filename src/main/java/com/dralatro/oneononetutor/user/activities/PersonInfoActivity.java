/*
 * Shows the signed-in student's profile and lets the user change the avatar, nickname, gender and
 * grade; the account row is read-only. refreshUI fills the rows from PersonalCenterHelper when the
 * screen is built and again on each resume, so changes made in other screens show up when this one
 * returns. Gender and grade are picked in dialogs that are built on first use and reused, and both
 * go through upload, which writes the new value back to PersonalCenterHelper only after the server
 * answers with response number 0. Avatar images come from the camera or the album through
 * onActivityResult; uploadAvatar compresses and re-encodes them, and saves a local copy only after
 * a successful upload. The shared grade field and the four RadioGroup fields link showGradeDialog
 * with onCheckedChanged.
 */
package com.dralatro.oneononetutor.user.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.balysv.materialripple.MaterialRippleLayout;
import com.dream.common.request.IRequestCallBack;
import com.github.gallerio.log4android.LogManager;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.libcamera.CaptureActivity;
import com.dralatro.login.bean.SimpleResponseBean;
import com.dralatro.login.tools.ClickUtils;
import com.dralatro.login.tools.PictureUtils;
import com.dralatro.oneononetutor.activities.newui.BaseActivity;
import com.dralatro.oneononetutor.adapter.PersonInfoAdapter;
import com.dralatro.oneononetutor.login.activity.LoginActivity;
import com.dralatro.oneononetutor.user.network.Network;
import com.dralatro.oneononetutor.user.views.PersonalListView;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.tutor.whiteboard.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Handles clicks for the back button and the avatar dialog rows, and is the one checked-change
 * listener for all four grade RadioGroups, so both callbacks branch on the view or group they
 * receive.
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Used as the LogManager tag and as the page name passed to the analytics start and end calls.
     */
    public final static String TAG = "PersonalInfoActivity";

    PersonInfoAdapter adapter;
    private final int OPTION_HEAD_IMG = 0;
    private final int OPTION_PERSONAL_ACCOUNT = 1;
    private final int OPTION_NICK_NAME = 2;
    private final int OPTION_GENDER_SELECTOR = 3;
    private final int OPTION_GRADE_SELECTOR = 4;

    PersonalListView personItemList;
    ImageButton back;
    TextView actionBarTitle;
    /**
     * Each dialog is created the first time it is needed and reused on later openings.
     */
    Dialog genderDialog, gradeDialog, avatarDialog;
    Dialog progressDlg;

    MaterialRippleLayout avatarView, nickNameView, genderView, gradeView, coinView;
    CircleImageView avatarInfo;
    TextView accountInfo, nickNameInfo, genderInfo, gradeInfo, coinInfo;

    RadioGroup primaryGroup1, primaryGroup2, juniorGroup, highGroup;

    /**
     * Request codes for the system camera and album pickers; they differ from the 257–260 codes
     * below, so onActivityResult can tell each source apart.
     */
    private static final int REQUEST_TAKE_PHOTO = 16;
    private static final int REQUEST_SELECT_FROM_ALBUM = 17;

    private String mPhotoTempPath;// 拍照生成的新图片的临时路径
    /**
     * Upper limit in bytes for the re-encoded avatar: 2 * 1024 * 1024 = 2,097,152. uploadAvatar
     * rejects a larger PNG before any network call.
     */
    private final int BITMAP_MAX_SIZE = 2 * 1024 * 1024;

    /**
     * Grade text shared by refreshUI, showGradeDialog and onCheckedChanged; it holds the stored
     * value until a radio button is checked, then the value built from that button's label.
     */
    String grade;

    public static final int LOGOUT_RESULT_CODE = 256;

    // request code.
    public static final int REQUEST_CODE_REAL_NAME = 257;
    public static final int REQUEST_CODE_NICK_NAME = 258;
    public static final int REQUEST_CODE_GENDER_SELECT = 259;
    public static final int REQUEST_CODE_AVATAR_SELECT = 260;

    // bundle parameter
    public final static String REAL_NAME = "realName";
    /**
     * Value put under the "fragment_name" extra when PersonalNameActivity is opened to edit the
     * nickname.
     */
    public final static String NICK_NAME = "nickName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSystemBar(this);
        setContentView(R.layout.activity_person_info_layout);
        // initUI runs after setContentView because every view lookup in it goes through
        // findViewById on that layout.
        initUI();
    }

    private void initUI() {
        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);
        actionBarTitle = (TextView) findViewById(com.dralatro.libshare.R.id.title);
        actionBarTitle.setText(getResources().getString(R.string.student_mine_info));

        avatarView = (MaterialRippleLayout) findViewById(R.id.avatar_info);
        TextView avatarTitle = (TextView) avatarView.findViewById(R.id.tv_person_info_title);
        avatarTitle.setText(getString(R.string.personal_img));
        avatarInfo = (CircleImageView) avatarView.findViewById(R.id.iv_person_info_avatar);
        // The shared row layout has both an image slot and a text slot; the avatar row shows the
        // circular image and hides the text.
        avatarInfo.setVisibility(View.VISIBLE);
        avatarView.findViewById(R.id.tv_person_info_content).setVisibility(View.GONE);
        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The file name is the current time to the second (14 digits) plus ".jpg", so
                // captures started in different seconds get distinct names.
                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                String fileName = (timeStamp + ".jpg");
                CaptureActivity.startCaptureActivity(PersonInfoActivity.this, "cn.dorvemex.android.fullMark.Client", fileName, false);
            }
        });

        TextView accountTitle = (TextView) findViewById(R.id.account_info).findViewById(R.id.tv_person_info_title);
        accountTitle.setText(getString(R.string.personal_account));
        accountInfo = (TextView) findViewById(R.id.account_info).findViewById(R.id.tv_person_info_content);
        // The account row gets no click listener, a hidden arrow and a greyed text colour, so it
        // reads as not editable.
        findViewById(R.id.account_info).findViewById(R.id.right_arc).setVisibility(View.INVISIBLE);
        accountInfo.setTextColor(getResources().getColor(R.color.text_user_info_value_disable_change));

        nickNameView = (MaterialRippleLayout) findViewById(R.id.nickname_info);
        TextView nickNameTitle = (TextView) nickNameView.findViewById(R.id.tv_person_info_title);
        nickNameTitle.setText(getString(R.string.personal_nickName));
        nickNameInfo = (TextView) nickNameView.findViewById(R.id.tv_person_info_content);
        nickNameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Rapid repeat taps are dropped so only one name editor starts; its result comes
                // back to onActivityResult under REQUEST_CODE_NICK_NAME.
                if(!ClickUtils.isFastClick()){
                    Bundle bundle = new Bundle();
                    bundle.putString("fragment_name", NICK_NAME);
                    Intent intent = new Intent();
                    intent.setClass(PersonInfoActivity.this, PersonalNameActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResultWithAnimation(intent, REQUEST_CODE_NICK_NAME);
                }
            }
        });

        genderView = (MaterialRippleLayout) findViewById(R.id.gender_info);
        TextView genderTitle = (TextView) genderView.findViewById(R.id.tv_person_info_title);
        genderTitle.setText(getString(R.string.personal_sex));
        genderInfo = (TextView) genderView.findViewById(R.id.tv_person_info_content);
        genderView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showGenderDialog();
            }
        });

        gradeView = (MaterialRippleLayout) findViewById(R.id.grade_info);
        TextView gradeTitle = (TextView) gradeView.findViewById(R.id.tv_person_info_title);
        gradeTitle.setText(getString(R.string.student_personal_info_flag_grade));
        gradeInfo = (TextView) gradeView.findViewById(R.id.tv_person_info_content);
        gradeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showGradeDialog();
            }
        });

        // 初始化页面
        refreshUI();

        // 初始化进度弹出框
        initProgressDlg();

    }

    /**
     * 初始化进度弹出框
     */
    private void initProgressDlg() {
        // The null check keeps one dialog instance. uploadAvatar calls progressDlg.show() without
        // a check, so this has to run in initUI before any upload. The dialog can't be cancelled
        // by the user and closes only through dismissProgressDlg or the dismiss call in
        // uploadAvatar.
        if (progressDlg == null) {
            progressDlg = new Dialog(this, R.style.default_dialog);
            progressDlg.setContentView(R.layout.dialog_upload_progress);
            progressDlg.setCancelable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the session is logged out, the screen closes instead of showing stale values.
        // Otherwise the rows are read again so edits made elsewhere appear.
        if (!PersonalCenterHelper.isLogin()) {
            finish();
        } else {
            refreshUI();
        }
        StatService.onResume(this);
        // This page start pairs with onPageEnd in onPause under the same TAG.
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * Each row shows a placeholder string when its stored value is null or empty; the account row
     * shows a fixed failure message instead.
     */
    private void refreshUI() {
        String value;

        value = PersonalCenterHelper.getUserName();
        if (!TextUtils.isEmpty(value)) {
            accountInfo.setText(value);
        } else {
            accountInfo.setText("账号获取失败");
        }

        value = PersonalCenterHelper.getNickname();
        if (!TextUtils.isEmpty(value)) {
            nickNameInfo.setText(value);
        } else {
            nickNameInfo.setText(R.string.person_info_not_filled_out);
        }

        value = PersonalCenterHelper.getGender();
        if (!TextUtils.isEmpty(value)) {
            genderInfo.setText(value);
        } else {
            genderInfo.setText(R.string.person_info_not_filled_out);
        }

        // Also sets the shared grade field, so the grade dialog starts from the stored value.
        grade = PersonalCenterHelper.getGrade();
        if (!TextUtils.isEmpty(grade)) {
            gradeInfo.setText(grade);
        } else {
            gradeInfo.setText(R.string.person_info_not_filled_out);
        }
        String avatarPath = PersonalCenterHelper.getHeadImgPath();
        String avatarUrl = PersonalCenterHelper.getHeadImgUrl();
        // The avatar comes from the stored local file path first, then the remote URL, then the
        // bundled default icon. A saved upload therefore takes priority over the server image.
        if (!TextUtils.isEmpty(avatarPath)) {
            // 加载本地头像
            avatarInfo.setImageDrawable(Drawable.createFromPath(avatarPath));
        } else if (!TextUtils.isEmpty(avatarUrl)) {
            // 加载网络头像
            PersonalCenterHelper.DiaplayImage(avatarInfo, avatarUrl);
        } else {
            avatarInfo.setImageResource(R.drawable.default_personal_icon);
        }

    }

    @Override
    public void onClick(View view) {
        // Taps that ClickUtils reports as too fast are ignored. layout_camera and layout_album
        // exist only in the avatar dialog, so avatarDialog is already built when those ids arrive.
        if(!ClickUtils.isFastClick()){
            int id = view.getId();
            switch (id) {
                case R.id.back:
                    finishWithAnimation();
                    break;
                case R.id.layout_camera:
                    avatarDialog.dismiss();
                    // If the device reports no camera feature, a toast is shown and takePhoto is
                    // not called.
                    if (checkCameraHardware()) {
                        takePhoto();
                    } else {
                        ToastUtils.showShort(getString(R.string.student_openCameraFailed));
                    }
                    break;
                case R.id.layout_album:
                    avatarDialog.dismiss();
                    selectPictureFromAlbum();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The dialog is built once and reused; both of its rows send their clicks to this activity's
     * onClick.
     */
    private void showAvatarDialog() {
        if (avatarDialog == null) {
            avatarDialog = new Dialog(this, R.style.default_dialog);
            avatarDialog.setContentView(R.layout.dialog_personal_avatar);
            avatarDialog.findViewById(R.id.layout_camera).setOnClickListener(this);
            avatarDialog.findViewById(R.id.layout_album).setOnClickListener(this);
        }
        avatarDialog.show();

    }

    private void showGenderDialog() {
        if (genderDialog == null) {
            genderDialog = new Dialog(this, R.style.default_dialog);
            genderDialog.setContentView(R.layout.dialog_gender_selector);
            final ImageView maleImg = (ImageView) genderDialog.findViewById(R.id.iv_male_select);
            final ImageView femaleImg = (ImageView) genderDialog.findViewById(R.id.iv_female_select);
            // Each choice marks its check image at once and sends the gender text from resources.
            // The stored gender and the row text change only when upload gets a success response.
            genderDialog.findViewById(R.id.layout_male).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    maleImg.setVisibility(View.VISIBLE);
                    femaleImg.setVisibility(View.INVISIBLE);

                    final HashMap<String, String> param = new HashMap<>();
                    param.put("gender", getResources().getString(R.string.user_info_gender_male));
                    upload(param);
                    if (genderDialog != null) {
                        genderDialog.dismiss();
                    }
                }
            });
            genderDialog.findViewById(R.id.layout_female).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    maleImg.setVisibility(View.INVISIBLE);
                    femaleImg.setVisibility(View.VISIBLE);

                    final HashMap<String, String> param = new HashMap<>();
                    param.put("gender", getResources().getString(R.string.user_info_gender_female));
                    upload(param);
                    if (genderDialog != null) {
                        genderDialog.dismiss();
                    }
                }
            });
        }

        // The current gender is pre-marked each time the dialog opens. A value equal to the male
        // string marks male, and any other non-empty value marks female. An empty value leaves the
        // marks from the last opening.
        String gender = PersonalCenterHelper.getGender();
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equals(getResources().getString(R.string.user_info_gender_male))) {
                genderDialog.findViewById(R.id.iv_male_select).setVisibility(View.VISIBLE);
                genderDialog.findViewById(R.id.iv_female_select).setVisibility(View.INVISIBLE);
            } else {
                genderDialog.findViewById(R.id.iv_female_select).setVisibility(View.VISIBLE);
                genderDialog.findViewById(R.id.iv_male_select).setVisibility(View.INVISIBLE);
            }
        }
        genderDialog.show();
    }

    private void showGradeDialog() {
        // The dialog and its four RadioGroups are built once. The group fields stay null until
        // this first call, so onCheckedChanged can't run before it.
        if (gradeDialog == null) {
            gradeDialog = new Dialog(this, R.style.default_dialog);
            gradeDialog.setContentView(R.layout.dialog_personal_grade);
            primaryGroup1 = (RadioGroup) gradeDialog.findViewById(R.id.primary_grade1);
            primaryGroup2 = (RadioGroup) gradeDialog.findViewById(R.id.primary_grade2);
            juniorGroup = (RadioGroup) gradeDialog.findViewById(R.id.junior_grade);
            highGroup = (RadioGroup) gradeDialog.findViewById(R.id.high_grade);
            primaryGroup1.setOnCheckedChangeListener(this);
            primaryGroup2.setOnCheckedChangeListener(this);
            juniorGroup.setOnCheckedChangeListener(this);
            highGroup.setOnCheckedChangeListener(this);
        }

        // init gradeDialog-->RadioGroups
        grade = PersonalCenterHelper.getGrade();
        // The stored text is matched to a button first by its level keyword, then by the first
        // numeral found, tested from one to six. For example, "初中二年级" contains "初中" and "二", so
        // grade8 in juniorGroup is checked. Each check() fires onCheckedChanged while the dialog
        // is hidden; that rebuilds grade and clears the other groups but skips the upload.
        if (!TextUtils.isEmpty(grade)) {
            if (grade.contains("小学")) {
                if (grade.contains("一")) {
                    primaryGroup1.check(R.id.grade1);
                } else if (grade.contains("二")) {
                    primaryGroup1.check(R.id.grade2);
                } else if (grade.contains("三")) {
                    primaryGroup1.check(R.id.grade3);
                } else if (grade.contains("四")) {
                    primaryGroup2.check(R.id.grade4);
                } else if (grade.contains("五")) {
                    primaryGroup2.check(R.id.grade5);
                } else if (grade.contains("六")) {
                    primaryGroup2.check(R.id.grade6);
                }
            } else if (grade.contains("初中")) {
                if (grade.contains("一")) {
                    juniorGroup.check(R.id.grade7);
                } else if (grade.contains("二")) {
                    juniorGroup.check(R.id.grade8);
                } else if (grade.contains("三")) {
                    juniorGroup.check(R.id.grade9);
                }
            } else if (grade.contains("高中")) {
                if (grade.contains("一")) {
                    highGroup.check(R.id.grade10);
                } else if (grade.contains("二")) {
                    highGroup.check(R.id.grade11);
                } else if (grade.contains("三")) {
                    highGroup.check(R.id.grade12);
                }
            }

        } else {
            // With no stored grade, every group is cleared so no selection is left over from an
            // earlier opening.
            primaryGroup1.clearCheck();
            primaryGroup2.clearCheck();
            juniorGroup.clearCheck();
            highGroup.clearCheck();
        }

        // The dialog is shown only after pre-selection, so the isShowing test in onCheckedChanged
        // is false during the check() calls above.
        gradeDialog.show();
    }

    private boolean checkCameraHardware() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // resolveActivity returns null when no app can handle the capture intent, which leads to
        // the cannot-open-camera toast.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile;
            try {
                // A null file ends the method without a message, while an IOException shows a
                // toast. In both cases no camera starts and mPhotoTempPath keeps its old value.
                photoFile = PictureUtils.createPictureTempFile();
                if (null == photoFile) {
                    return;
                }
            } catch (IOException e) {
                ToastUtils.showShort("创建照片文件失败！");
                e.printStackTrace();
                return;
            }
            // The camera writes to the EXTRA_OUTPUT file and the result intent is not read for the
            // image, so this path is kept for onActivityResult to pass to uploadAvatar.
            mPhotoTempPath = photoFile.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } else {
            ToastUtils.showShort(getString(R.string.cannot_open_camera));
        }
    }

    /**
     * 选择系统相册
     */
    private void selectPictureFromAlbum(){
        // The chosen image comes back as a content Uri in onActivityResult under
        // REQUEST_SELECT_FROM_ALBUM.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_SELECT_FROM_ALBUM);
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(String imagePath) {

        // 显示进度对话框
        progressDlg.show();

        // 获取文件名
        String fileName = imagePath;
        // Only the part after the last slash is sent as the upload name; for "/storage/pics/a.jpg"
        // that is "a.jpg". A path without a slash is used whole.
        if (fileName != null && fileName.contains("/")) {
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        }

        // 读取图片
        final Bitmap bitmap = PictureUtils.compressPicture(imagePath);
        // If PictureUtils.compressPicture returns no bitmap, the method shows a toast, closes the
        // progress dialog and stops before encoding.
        if (bitmap == null) {
            ToastUtils.showShort(getString(R.string.cannot_load_image));
            dismissProgressDlg();
            return;
        }

        // 获取图片二进制数据
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Re-encodes as PNG. PNG is lossless, so the quality value 100 does not change the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        final byte[] bitmapData = out.toByteArray();

        // The limit applies to the PNG bytes, not to the source file, so a small JPEG can still go
        // over 2,097,152 bytes after re-encoding.
        if (bitmapData.length > BITMAP_MAX_SIZE) {
            ToastUtils.showShort(getString(R.string.image_is_too_large));
            dismissProgressDlg();
            bitmap.recycle();
        } else if (bitmapData.length > 0) {
            // The bitmap is not recycled on this path because onSuccess still needs it to write
            // the local copy.
            com.dralatro.oneononetutor.user.network.Network.uploadAvatar(PersonInfoActivity.this, fileName, bitmapData,
                    new IRequestCallBack<SimpleResponseBean>() {
                        @Override
                        public void onSuccess(SimpleResponseBean callBack) {
                            // On response number 0, the bitmap is saved as a new file, the
                            // previous local avatar file is deleted and its stored path replaced,
                            // so refreshUI loads the new file next time. Response -6 shows the
                            // login-expired message and opens LoginActivity. Any other value, or a
                            // null body, shows the failure toast.
                            if (callBack != null && callBack.getResponseNo() == 0) {
                                String showImageName = PictureUtils.saveBitmap(bitmap);
                                PictureUtils.deleteImage(PersonalCenterHelper.getHeadImgPath());
                                PersonalCenterHelper.setHeadImgPath(showImageName);
                                ToastUtils.showShort(getString(R.string.upload_avatar_successfully));
                                avatarInfo.setImageDrawable(Drawable.createFromPath(showImageName));
                            } else if(callBack != null && callBack.getResponseNo() == -6){
                                ToastUtils.showShort(getResources().getString(R.string.modify_unsuccessfully_login_already_or_expire));
                                startActivity(new Intent(PersonInfoActivity.this, LoginActivity.class));
                            } else {
                                ToastUtils.showShort(getString(R.string.upload_avatar_unsuccessfully));
                            }
                            // This runs after every onSuccess branch, so the progress dialog
                            // closes once any response arrives.
                            dismissProgressDlg();
                        }

                        @Override
                        public void onFailed(VolleyError error) {
                            ToastUtils.showShort(getString(R.string.upload_avatar_unsuccessfully));
                            dismissProgressDlg();
                        }
                    });
        } else {

            // An empty byte array is handled the same way as an image that could not be read.
            ToastUtils.showShort(getString(R.string.cannot_load_image));
            progressDlg.dismiss();
            bitmap.recycle();
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传用户信息
     */
    private void upload(final HashMap<String, String> param) {
        // A non-empty "grade" is checked before "gender", so a map holding both would store only
        // the grade. Local values change only on response number 0, so a rejected or failed
        // request leaves the row text unchanged.
        Network.modifyUserInfo(this,param,new IRequestCallBack<SimpleResponseBean>() {
            @Override
            public void onSuccess(SimpleResponseBean callBack) {

                if (callBack != null && callBack.getResponseNo() == 0) {
                    if (!TextUtils.isEmpty(param.get("grade"))) {
                        PersonalCenterHelper.setGrade(param.get("grade"));
                        gradeInfo.setText(PersonalCenterHelper.getGrade());
                    } else if (!TextUtils.isEmpty(param.get("gender"))) {
                        PersonalCenterHelper.setGender(param.get("gender"));
                        genderInfo.setText(PersonalCenterHelper.getGender());
                    }
                }else if(callBack != null && callBack.getResponseNo() == -6){
                    // Here response -6 only shows a toast; uploadAvatar also opens LoginActivity
                    // for it.
                    ToastUtils.showShort(getResources().getString(R.string.modify_unsuccessfully_login_already_or_expire));
                } else {
                    ToastUtils.showShort(getResources().getString(R.string.modify_user_info_unsuccessfully));
                }
            }

            @Override
            public void onFailed(VolleyError error) {
                ToastUtils.showShort(getResources().getString(R.string.modify_unsuccessfully));
            }
        });
    }

    /**
     * 关闭进度条
     */
    private void dismissProgressDlg() {
        // The null and isShowing checks make repeated calls, or calls when the dialog never
        // appeared, do nothing.
        if (progressDlg != null && progressDlg.isShowing()) {
            progressDlg.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog that is still showing if the activity is destroyed during an
        // upload.
        dismissProgressDlg();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // 拍照返回
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            // Uses the path saved by takePhoto, since the camera wrote the image to that file
            // instead of returning it in data.
            uploadAvatar(mPhotoTempPath);
        }
        // avatar select
        else if (requestCode == REQUEST_CODE_AVATAR_SELECT && resultCode == RESULT_OK) {
            // The image path is read from the "picPath" extra. A null value shows a toast and
            // nothing is uploaded.
            mPhotoTempPath = data.getStringExtra("picPath");
            if (mPhotoTempPath == null) {
                ToastUtils.showShort("获取照片失败！");
            } else {
                uploadAvatar(mPhotoTempPath);
            }
        } else if (resultCode == RESULT_OK && data != null) {
            // This branch handles only RESULT_OK with non-null data for the remaining request
            // codes. Of these, only the nickname and album results change the screen.
            String name;
            if (requestCode == REQUEST_CODE_REAL_NAME) {
                name = data.getExtras().getString("name");
            } else if (requestCode == REQUEST_CODE_NICK_NAME) {
                name = data.getExtras().getString("name");
                // The name returned by the editor is shown directly; an empty value shows the
                // not-filled placeholder.
                if (!TextUtils.isEmpty(name)) {
                    nickNameInfo.setText(name);
                } else {
                    nickNameInfo.setText(R.string.person_info_not_filled_out);
                }
            } else if (requestCode == REQUEST_CODE_GENDER_SELECT) {
                name = data.getExtras().getString("gender");
            } else if (requestCode == REQUEST_CODE_AVATAR_SELECT) {
                name = data.getExtras().getString("photo_path");
            } else if(requestCode == REQUEST_SELECT_FROM_ALBUM){
                //获取相册中图片的绝对路径
                String filePath = PictureUtils.getPicturePath(PersonInfoActivity.this,data.getData());
                // PictureUtils.getPicturePath turns the album's content Uri into a file path,
                // which is then compressed and uploaded the same way as a camera photo.
                uploadAvatar(filePath);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if (radioGroup.getCheckedRadioButtonId() != -1) {  //clearCheck() 也会回调，此时组内没有选中项
            // i is the id of the button whose state changed. It is used only when that button is
            // now checked.
            if (((RadioButton) radioGroup.findViewById(i)).isChecked()) {
                String gradeSelected = ((RadioButton) radioGroup.findViewById(i)).getText().toString();

                // Both primary groups are primary school, so their button label is appended to
                // "小学" unchanged. Checking in one group clears the other three, which makes the
                // four groups behave as a single choice.
                if (radioGroup == primaryGroup1) {
                    grade = "小学" + gradeSelected;
                    // Each clearCheck calls this method again for that group with nothing checked,
                    // and the -1 test at the top makes that call do nothing.
                    primaryGroup2.clearCheck();
                    juniorGroup.clearCheck();
                    highGroup.clearCheck();
                } else if (radioGroup == primaryGroup2) {
                    grade = "小学" + gradeSelected;
                    primaryGroup1.clearCheck();
                    juniorGroup.clearCheck();
                    highGroup.clearCheck();
                } else if (radioGroup == juniorGroup) {
                    // Junior and high labels are turned into the year form: "初一" becomes "一年级",
                    // "初二" becomes "二年级", and any other label becomes "三年级". For example, a
                    // checked "高二" in highGroup sets grade to "高中二年级".
                    if (gradeSelected.equals("初一")) {
                        gradeSelected = "一年级";
                    } else if (gradeSelected.equals("初二")) {
                        gradeSelected = "二年级";
                    } else {
                        gradeSelected = "三年级";
                    }
                    grade = "初中" + gradeSelected;
                    primaryGroup1.clearCheck();
                    primaryGroup2.clearCheck();
                    highGroup.clearCheck();
                } else if (radioGroup == highGroup) {
                    if (gradeSelected.equals("高一")) {
                        gradeSelected = "一年级";
                    } else if (gradeSelected.equals("高二")) {
                        gradeSelected = "二年级";
                    } else {
                        gradeSelected = "三年级";
                    }
                    grade = "高中" + gradeSelected;
                    primaryGroup1.clearCheck();
                    primaryGroup2.clearCheck();
                    juniorGroup.clearCheck();
                }

                if (TextUtils.isEmpty(grade)) {
                    LogManager.e(TAG, "can't modify grade as grade is null!");
                } else {
                    // The upload happens only while the dialog is visible, so the check() calls
                    // that showGradeDialog makes before show() send nothing. A pick by the user
                    // sends the grade and closes the dialog.
                    if (gradeDialog.isShowing()) {
                        HashMap<String, String> param = new HashMap<String, String>();
                        param.put("grade", grade);
                        upload(param);
                        gradeDialog.dismiss();
                    }
                }
            }
        }
    }
}
