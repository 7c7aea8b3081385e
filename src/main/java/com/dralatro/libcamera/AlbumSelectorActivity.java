/*
 * Opens an image picker through AlbumIntentHelper and resolves the chosen image to a file path. It
 * rejects images 80 pixels or smaller on a side, then hands the path to CaptureActivity. When
 * CaptureActivity returns, it sends the result path back with isAlbum set. Result code 1280 tells
 * the caller that the pick failed or was cancelled.
 */
package com.dralatro.libcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;

public class AlbumSelectorActivity extends Activity {

	/**
	 * Request code for the CaptureActivity step.
	 */
	public final int REQUEST_CROP_PIC=293;
	boolean needTips;
	String fileName;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needTips=getIntent().getBooleanExtra("isNeedTips", false);
        fileName=getIntent().getStringExtra("fileName");
        AlbumIntentHelper.chooseFileIntent(this);
    }

    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 17 is handled as the album pick.
        if (resultCode == Activity.RESULT_OK && requestCode == 17 && data != null) {
            Uri uri = data.getData(); // 图片
            String path = AlbumIntentHelper.getPath(this, uri);
            if (path == null) {
                setResult(1280);
                finish();
                return;
            }
            // get the image's height and width
            File albumFile=new File(path);
            String picturePath=albumFile.getPath();
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // 设为false或true，是否加载到内存
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, bmOptions);
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;
            // 如果图片的大小太小的话
            if(photoW <= 80 || photoH <= 80){
                Toast.makeText(this, R.string.is_small_pic, Toast.LENGTH_LONG).show();
                setResult(1280);
                finish();
                return;
            }
            Intent intent=new Intent();
			intent.putExtra("isStartCamera", false);
			intent.putExtra("isNeedTips", needTips);
            intent.putExtra("albumPicPath",path);
            intent.putExtra("fileName", fileName);
            intent.setClass(this, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_CROP_PIC);
        } else if (resultCode == 0 && requestCode == 17) {
            setResult(1280);
            finish();
        }
        
        // Forwards the path CaptureActivity returned, marked as coming from the album.
        if(requestCode==REQUEST_CROP_PIC&&resultCode==RESULT_OK){
        	String picPath=data.getStringExtra("picPath");
			Intent intent=new Intent();
			intent.putExtra("picPath", picPath);
			intent.putExtra("isAlbum", true);
            setResult(RESULT_OK, intent);
            finish();
        }else if(requestCode==REQUEST_CROP_PIC&&resultCode==1280){
            setResult(1280);
            finish();
        }
    }
}
