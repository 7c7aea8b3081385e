package com.dralatro.oneononetutor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvabex.cloud.lemon.MtcCall;
import com.dralatro.eden.writePlate.widget.WriteView;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.oneononetutor.R;
import com.dralatro.oneononetutor.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.dorvemex.android.ShadowSumCheck;
import standin.Backend;
import standin.TeacherClient;

/**
 * The live tutoring session, started as the teachers tab starts it (teacher id, name and head image extras), against
 * the backend stand-in, a second socket connection acting as the teacher and the call SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSumCheck.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class WhiteBoardActivityTest {
    /**
     * The same id goes into the start extras, picks the teacher's socket client and is restored in
     * tearDown.
     */
    static final String TEACHER = "1000000000001";
    /** The second seeded user, whose coins the other screens' tests leave alone. */
    static final String PHONE = "13900000002";

    Backend backend;
    TeacherClient teacher;
    ActivityController<WhiteBoardActivity> controller;
    WhiteBoardActivity activity;
    /**
     * Holds the 102 frame once it has been read, so teacherAnswers and the test reuse its
     * studentId, orderNum and xyFlag instead of waiting for a second frame.
     */
    String callFrame;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        // No WhiteBoardActivity exists yet, so a bare FragmentActivity hosts the headless login
        // fragment.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TestSupport.logIn(host, PHONE, TestSupport.PASSWORD);
        // A second socket connection, logged in as the teacher, through which the test reads the
        // student's frames and forwards its own.
        teacher = backend.teacher(TEACHER);
    }

    @After
    public void tearDown() throws Exception {
        // The teacher goes offline, and its record is set back to online with status 0, which
        // undoes the busy status 2 that busyTeacherShowsItsText sets.
        teacher.offline();
        teacher.close();
        backend.setTeacher(TEACHER, true, 0);
        // The controller is null only if a test failed before start() ran.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The login state is static, so it is cleared for the next test's setUp to log in again.
        PersonalCenterHelper.setLoginStatus(PersonalCenterHelper.LoginStatus.notLogin);
    }

    void start() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WhiteBoardActivity.class);
        intent.putExtra("headImgUrl", "");
        intent.putExtra("teacherID", TEACHER);
        intent.putExtra("teacherName", "王老师");
        // setup() runs create, start, resume and makes the activity visible, so the screen begins
        // calling the teacher before start() returns.
        controller = Robolectric.buildActivity(WhiteBoardActivity.class, intent).setup();
        activity = controller.get();
    }

    /** The teacher's client answers the 102 it was handed with a call referred through the call cloud. */
    void teacherAnswers() throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A frame read earlier by the test (as in
                // framesBeforeTalkingDoNotHoldBackLaterStrokes) is kept, and only when none is
                // held does the loop ask the teacher client for the next 102.
                callFrame = callFrame != null ? callFrame : teacher.next("102", 20);
                return callFrame != null;
            }
        });
        JSONObject f = new JSONObject(callFrame);
        JSONObject data = new JSONObject();
        // The screen size matches the test qualifiers: 1280 by 800 dp at mdpi is 1280 by 800
        // pixels.
        data.put("userData.studentScreen", "1280*800");
        data.put("userData.studentNickname", f.getString("studentNickname"));
        data.put("userData.studentId", f.getString("studentId"));
        data.put("userData.orderNum", f.getString("orderNum"));
        data.put("userData.teacherTraceVersion", "2");
        // The stroke flag is echoed from the student's own frame, and the same value is later
        // written at the head of each forwarded stroke.
        data.put("userData.xyFlag", f.getString("xyFlag"));
        data.put("userData.teacherId", TEACHER);
        // The answer data travels as one JSON string whose keys carry the "userData." prefix.
        MtcCall.referIn(TEACHER, data.toString());
        // The call SDK's notifications are timed, so this uses await, which moves the looper clock
        // on, until the activity has set RESULT_OK.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).getResultCode() == Activity.RESULT_OK;
            }
        });
    }

    /** A teacher stroke as the 'z' frame body: flag, (tracesNum<<3)|penWidth, colour, points. */
    byte[] stroke(String flag, int num, int[][] points) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        // writeBytes writes only the low byte of each char, one byte per character of the flag.
        out.writeBytes(flag);
        // The count sits above the low three bits that hold pen width 4; for num 2 this is
        // (2<<3)|4 = 20.
        out.writeInt((num << 3) | 4);
        out.writeInt(Color.RED);
        for (int[] p : points) {
            out.writeShort(p[2]); // offsetPercent 0, action
            // y*100 fills the low 19 bits and x*100 the bits above; (200,150) gives
            // (20000<<19)|15000. Within the five bytes, y may be at most 5242 and x at most 20971.
            long xy = ((long) (p[0] * 100) << 19) | (p[1] * 100);
            // The 40 bits go out lowest byte first, unlike the big-endian ints written above.
            for (int i = 0; i < 5; i++) {
                out.writeByte((int) (xy >>> (8 * i)));
            }
        }
        return b.toByteArray();
    }

    /** Like TestSupport.waitFor, but lets the main looper's clock run on, for the call SDK's timed notifications. */
    static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is real time, while each round moves the looper clock 50 ms but sleeps only
        // 10 ms. Looper time therefore runs about five times faster than the wall clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Unlike TestSupport.waitFor, this does no final idle() once the condition holds.
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /**
     * Walks the view tree depth first and puts the text of every TextView on its own line, so a
     * test can search a dialog or window for a phrase.
     */
    static String texts(View view) {
        StringBuilder s = new StringBuilder();
        if (view instanceof TextView) {
            s.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return s.toString();
    }

    /**
     * Only the latest dialog is checked, so a text in a dialog hidden behind a newer one is not
     * found.
     */
    static Callable<Boolean> dialogShows(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
            }
        };
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void callReachesTalkingAndATeacherStrokeIsDrawn() throws Exception {
        start();
        teacherAnswers();
        String flag = new JSONObject(callFrame).getString("xyFlag");
        final WriteView board = (WriteView) activity.findViewById(R.id.drawerTrackView);
        // The stroke goes to the student's uid with count 1 through points (100,100), (200,150)
        // and (300,200).
        teacher.forward(backend.uid(PHONE),
                stroke(flag, 1, new int[][]{{100, 100, 0}, {200, 150, 2}, {300, 200, 1}}));
        // With native graphics the cache bitmap holds real pixels, so a non-transparent pixel at
        // the middle point (200,150) means the stroke was drawn.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Bitmap b = board.getCacheBMP();
                return b != null && Color.alpha(b.getPixel(200, 150)) != 0;
            }
        });
    }

    /** ... and after the tutoring the student leaves through Exit, rates the teacher, and the stand-in keeps it. */
    @Test
    public void evaluationAfterTheSessionIsPosted() throws Exception {
        start();
        teacherAnswers();
        activity.findViewById(R.id.btn_statistic).performClick();
        // Seven seconds of looper time let the statistics view fill in before its text is read.
        shadowOf(Looper.getMainLooper()).idleFor(7, TimeUnit.SECONDS);
        assertTrue(texts(activity.getWindow().getDecorView()).contains("对方: " + TEACHER));
        activity.findViewById(R.id.btnExit).performClick();
        // The first confirm button belongs to the exit confirmation; the evaluation dialog comes
        // after it.
        ShadowDialog.getLatestDialog().findViewById(com.jit.video.R.id.btn_certain).performClick();
        // The evaluation dialog is recognised by its chat_normal radio button.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d.isShowing() && d.findViewById(R.id.chat_normal) != null;
            }
        });
        Dialog evaluation = ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) evaluation.findViewById(R.id.chat_normal)).setChecked(true);
        ((android.widget.RatingBar) evaluation.findViewById(R.id.flower_bar)).setRating(3);
        evaluation.findViewById(com.jit.video.R.id.btn_certain).performClick();
        final String uid = backend.uid(PHONE);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.lastOrder(uid).contains("\"rating\":\"Normal\"");
            }
        });
        assertTrue(activity.isFinishing());
    }

    /** ... and a photo taken with the camera button is uploaded, shown on the next empty page and sent to the teacher. */
    @Test
    public void imageIsSentAndShownOnItsPage() throws Exception {
        start();
        teacherAnswers();
        // The camera feature is set so the camera button offers the camera path.
        shadowOf(activity.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        final com.dralatro.tutor.whiteboard.widget.PageContainer board =
                (com.dralatro.tutor.whiteboard.widget.PageContainer) activity.findViewById(R.id.RunTimeLinearLayout);
        // The page is taken before the photo arrives, as the empty page the image is expected to
        // land on.
        final int page = board.getNextEmptyPage();
        activity.findViewById(R.id.btnCamera).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.dralatro.libcamera.R.id.start_camera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The board names the photo file in the capture intent's fileName extra, and the test
        // writes it under the cache directory.
        java.io.File photo = new java.io.File(activity.getCacheDir(), capture.getStringExtra("fileName"));
        // A 300 by 200 blue JPEG stands in for the camera's output at that path.
        Bitmap bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        java.nio.file.Files.write(photo.toPath(), jpeg.toByteArray());
        // The result uses picPath for the file, and isAlbum false marks a camera shot.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("picPath", photo.getPath()).putExtra("isAlbum", false));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return board.getPageManager().getPage(page).hasImageFile();
            }
        });
        byte[] frame = teacher.nextForward(10000);
        assertNotNull(frame);
        // ISO-8859-1 maps each byte to one char, so the raw forwarded bytes can be searched as
        // text.
        String text = new String(frame, "ISO-8859-1");
        String order = new JSONObject(callFrame).getString("orderNum");
        // The sent name has to carry the order number followed by "_" and end in ".jpg".
        assertTrue(text, text.contains(order + "_") && text.endsWith(".jpg"));
    }

    /** A teacher frame that came before talking is dropped: it neither draws nor holds back the strokes after it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void framesBeforeTalkingDoNotHoldBackLaterStrokes() throws Exception {
        start();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The 102 frame is read but not yet answered, so the screen is still calling when
                // the first stroke arrives.
                callFrame = teacher.next("102", 20);
                return callFrame != null;
            }
        });
        String flag = new JSONObject(callFrame).getString("xyFlag");
        String uid = backend.uid(PHONE);
        // The first stroke runs through (600,100), (700,150) and (800,200) and is sent before
        // talking.
        teacher.forward(uid, stroke(flag, 1, new int[][]{{600, 100, 0}, {700, 150, 2}, {800, 200, 1}}));
        // This real-time pause lets the early frame reach the student before the call is answered.
        Thread.sleep(300);
        // teacherAnswers reuses the callFrame read above, because the 102 has already been taken
        // from the teacher client.
        teacherAnswers();
        final WriteView board = (WriteView) activity.findViewById(R.id.drawerTrackView);
        // The second stroke carries count 2, the one after the dropped frame.
        teacher.forward(uid, stroke(flag, 2, new int[][]{{100, 100, 0}, {200, 150, 2}, {300, 200, 1}}));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Bitmap b = board.getCacheBMP();
                return b != null && Color.alpha(b.getPixel(200, 150)) != 0;
            }
        });
        // The middle of the early stroke stays transparent, so that frame was not drawn after the
        // call connected.
        assertEquals(0, Color.alpha(board.getCacheBMP().getPixel(700, 150)));
    }

    /** Each photo gets its own name, and an album pick is cropped under the name the board asked for. */
    @Test
    public void eachPhotoGetsItsOwnNameAlsoFromTheAlbum() throws Exception {
        start();
        teacherAnswers();
        shadowOf(activity.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        activity.findViewById(R.id.btnCamera).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.dralatro.libcamera.R.id.start_camera).performClick();
        // The first name comes from the camera path and the second from the album path; both are
        // read from the fileName extra.
        String first = shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("fileName");
        activity.findViewById(R.id.btnCamera).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.dralatro.libcamera.R.id.start_album).performClick();
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        String second = album.getStringExtra("fileName");
        assertFalse(first.equals(second));

        com.dralatro.libcamera.AlbumSelectorActivity selector =
                Robolectric.buildActivity(com.dralatro.libcamera.AlbumSelectorActivity.class, album).setup().get();
        java.io.File picked = new java.io.File(activity.getCacheDir(), "picked.jpg");
        // javax.imageio writes a 300 by 200 JPEG that is all black, since a new TYPE_INT_RGB image
        // starts at zero.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "jpg", picked);
        // The selector's pick request is answered with the file's URI, which makes the selector
        // start its next request.
        shadowOf(selector).receiveResult(shadowOf(selector).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picked)));
        // The selector's next request must pass on the name the board gave it, not one of its own.
        assertEquals(second, shadowOf(selector).getNextStartedActivityForResult().intent.getStringExtra("fileName"));
    }

    /** A network loss during the call shows the reconnect text, and 75 s without recovery the lost-connection text. */
    @Test
    public void networkLossShowsItsTexts() throws Exception {
        start();
        teacherAnswers();
        Intent lost = new Intent("MtcCallNetworkStatusChangedNotification")
                .putExtra("extra_info", "{\"MtcCallIdKey\":1,\"MtcCallNetworkStatusKey\":\"-3\"}");
        // sendBroadcastSync delivers to the receivers at once, and the idle() after it runs what
        // they posted to the looper.
        android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcastSync(lost);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogShows("网络断开，正在重新连接...").call());
        // Only the looper clock moves; the test does not wait 76 s of real time.
        shadowOf(Looper.getMainLooper()).idleFor(76, TimeUnit.SECONDS);
        assertTrue(dialogShows("已失去连接，请退出").call());
    }

    /** A teacher being called by someone else answers 102 with -111, which the screen shows as its text. */
    @Test
    public void busyTeacherShowsItsText() throws Exception {
        // The status is reset to 0 in tearDown.
        backend.setTeacher(TEACHER, true, 2);
        start();
        await(dialogShows(activity.getString(R.string.tutor_connect_teacher_is_called)));
    }

    /** A call the teacher never answers ends after 90 s with the no-answer text. */
    @Test
    public void noAnswerShowsItsTextAfter90Seconds() throws Exception {
        start();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return teacher.next("102", 20) != null;
            }
        });
        // After 80 s of looper time no dialog with the no-answer phrase shows; 11 s more brings
        // the total to 91 s, past the limit.
        shadowOf(Looper.getMainLooper()).idleFor(80, TimeUnit.SECONDS);
        assertFalse(dialogShows("老师无应答").call());
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        assertTrue(dialogShows("很抱歉，老师无应答，请选择其他老师或稍后连接！").call());
    }
}
