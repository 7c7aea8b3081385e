/*
 * Asks whether to start tutoring after the teacher named in the intent has handled a reservation.
 * Confirming opens WhiteBoardActivity with the teacher's name, id and head image URL. Cancelling
 * only closes the dialog. The back key is ignored, so one of the two buttons must be pressed.
 */
package com.dralatro.oneononetutor.activities.newui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.activities.WhiteBoardActivity;
import com.dralatro.oneononetutor.bean.TeacherBean;
import com.dralatro.oneononetutor.helper.DatabaseDealHelper;

public class ReservationDialogActivity extends BaseActivity {

    public static final String TEACHER_NAME = "teacherName";
    public static final String TEACHER_ID = "teacherId";
    String teacherId;
    String teacherName;
    String teacherImg;

    TextView dialogTitle;
    TextView dialogInfo;
    Button certainBtn;
    Button cancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_theme_layout);

        loadParams(getIntent());
        initDialog();
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * The head image URL comes from the local teacher database. It stays null when the id is empty
     * or no teacher is found.
     */
    private void loadParams(Intent intent){
        teacherId = intent.getStringExtra(TEACHER_ID);
        teacherName = intent.getStringExtra(TEACHER_NAME);
        if (!TextUtils.isEmpty(teacherId)) {
            TeacherBean bean = DatabaseDealHelper.getInstance().getTeacherById(teacherId);
            if (bean != null) {
                teacherImg = bean.getHeader_img_url();
            }
        }
    }

    private void initDialog() {
        dialogTitle = (TextView) findViewById(R.id.dialog_title);
        dialogInfo = (TextView) findViewById(R.id.dialog_info);
        certainBtn = (Button) findViewById(com.jit.video.R.id.btn_certain);
        cancelBtn = (Button) findViewById(R.id.btn_cancel);

        certainBtn.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);

        findViewById(R.id.btn_division).setVisibility(View.VISIBLE);
        dialogTitle.setText(getString(R.string.student_DlgDefaultTitle));
        // The message reads "<teacherName> has handled the reservation, proceed with tutoring?"
        // and uses the name exactly as passed in the intent.
        dialogInfo.setText(teacherName + "已处理预约，是否进行辅导？");

        certainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReservationDialogActivity.this, WhiteBoardActivity.class);
                // These use the same literal keys that ReservationActivity uses for
                // PARA_TEACHER_NAME and PARA_TEACHER_ID, not this class's TEACHER_ID. Unlike
                // ReservationActivity, this path does not set WhiteBoardActivity.strReservationId.
                intent.putExtra("teacherName", teacherName);
                intent.putExtra("teacherID", teacherId);
                intent.putExtra("headImgUrl", teacherImg);
                startActivity(intent);
                finish();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
