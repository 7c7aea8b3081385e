/*
 * Holds one image placement on a whiteboard page: a file name, an x and y position, a display mode
 * and a page index. getImageStr writes name*x*y*mode as text, and parseImageInfo reads that format
 * back with an optional fifth page-index field. Because the writer leaves the page index out, a
 * round trip gives -1 there. loadBitmap hands the stored name to BitmapUtils. equals and hashCode
 * both use the name ignoring case, x, y and page index, and neither looks at the mode.
 */
package com.dralatro.tutor2.whiteboard.data;

import android.graphics.Bitmap;

import com.github.gallerio.libDroid.util.BitmapUtils;
import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;

import java.util.ArrayList;

public class ImageFeed {
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_FIT_IMAGE_SIZE = 1;
	
	/**
	 * Shares the value 0 with MODE_DEFAULT, so setMode keeps it as a valid mode.
	 */
	public static final int MODE_FULL_SCREEN = MODE_DEFAULT;
	private int mode = MODE_DEFAULT;
	

	/**
	 * A null feed gives an empty string; otherwise a name "a.png" at 1.5, 2.0 in mode 1 yields
	 * "a.png*1.5*2.0*1".
	 */
	public static String getImageStr(ImageFeed imgInfo) {
		return imgInfo == null ? "" : imgInfo.getFileName() + "*"
				+ imgInfo.getX() + "*" + imgInfo.getY() + "*" + imgInfo.getMode();
	}

	/**
	 * Reads fields split on "*" in the order name, x, y, mode, pageIndex. pageIndex is optional; any
	 * other missing field or a non-numeric field is caught and gives null, as does empty input.
	 */
	public static ImageFeed parseImageInfo(String infoStr) {
		ImageFeed imgInfo = null;
		ArrayList<String> imgInfoArray = StringUtils.split(infoStr, "*", true);
		if (imgInfoArray == null || imgInfoArray.isEmpty()) {
			imgInfo = null;
		} else {
			try {
				imgInfo = new ImageFeed();
				imgInfo.setFileName(imgInfoArray.get(0));
				imgInfo.setX(Float.parseFloat(imgInfoArray.get(1)));
				imgInfo.setY(Float.parseFloat(imgInfoArray.get(2)));
				imgInfo.setMode(Integer.parseInt(imgInfoArray.get(3)));
				if (imgInfoArray.size() > 4) {
					imgInfo.setPageIndex(Integer.parseInt(imgInfoArray.get(4)));
				}
			} catch (Exception e) {
				// 解析失败只打印错误信息，返回 null。
				LogManager.e("imageInfo", e);
				imgInfo = null;
			}
		}
		return imgInfo;
	}

	public ImageFeed() {
	}

	public ImageFeed(String fileName, int mode, float x, float y, int pageIndex) {
		this.mode = mode;
		this.fileName = fileName;
		X = x;
		Y = y;
		this.pageIndex = pageIndex;
	}

	private float X;
	private float Y;
	/**
	 * Stays -1 unless the five-argument constructor, setPageIndex or a fifth parsed field sets it.
	 */
	private int pageIndex = -1;

	public float getX() {
		return X;
	}

	public void setX(float x) {
		X = x;
	}

	public float getY() {
		return Y;
	}

	public void setY(float y) {
		Y = y;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	private String fileName = "";

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFullName() {
		return fileName;
	}

	public Bitmap loadBitmap() {
		return loadBitmap(-1, -1);
	}

	public Bitmap loadBitmap(int width, int height) {
		Bitmap bitmap = BitmapUtils.load(getFullName(),
				width, height);
		return bitmap;
	}

	public Bitmap loadBitmap(String fullName, int width, int height) {
		Bitmap bitmap = BitmapUtils.load(fullName, width, height);
		return bitmap;
	}

	@Override
	public boolean equals(Object obj) {
		boolean isSame = true;
		if (this != obj) {
			if (obj == null) {
				isSame = false;
			} else if (!(obj instanceof ImageFeed)) {
				isSame = false;
			} else {
				ImageFeed t = (ImageFeed) obj;
				if (!t.fileName.equalsIgnoreCase(getFileName())
						|| Float.compare(t.getX(), getX()) != 0
						|| Float.compare(t.getY(), getY()) != 0
						|| t.getPageIndex() != getPageIndex()) {
					// Object.equals compares identity, and this != obj holds here, so any
					// differing field makes the result false.
					isSame = super.equals(obj);
				}
			}
		}
		return isSame;
	}

	@Override
	public int hashCode() {

		// Mixes the values as a float and casts to int before multiplying by 43; with x 0, y 0 and
		// page -1, the part before the name hash is (527*13 - 1)*43 = 294550.
		float hashCode = getX() + 31;
		hashCode = hashCode * 17 + getY();
		hashCode = hashCode * 13 + getPageIndex();
		return (int) hashCode * 43 + ignoreCaseHash(fileName);
	}

	// Folds each char as equalsIgnoreCase does, so names equal ignoring case hash alike.
	private static int ignoreCaseHash(String s) {
		int h = 0;
		for (int i = 0; i < s.length(); i++) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		}
		return h;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
		// Any value other than 0 or 1 becomes MODE_DEFAULT, so setMode(7) leaves mode 0.
		if (!(this.mode == MODE_DEFAULT || this.mode == MODE_FIT_IMAGE_SIZE)) {
			this.mode = MODE_DEFAULT;
		}
	}


}
