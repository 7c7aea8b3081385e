/*
 * Wraps a native drawing library that is loaded and class-initialised once, when this class is
 * first loaded. Init must run before any drawing call. It stores the size, creates the BitmapForDT
 * passed to every nativeDraw, and hands the paths, size, maximum pen width from Constant and the
 * traces helper to native code. Screens are drawn for a given second. DrawCurrent draws the
 * visible screen or pair, BuildOthers draws the rest, and BuildAll draws every screen. Results
 * come back through Get or GetBitmap, and end closes the native side.
 */
package com.dralatro.drawtrail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.dralatro.lee.tracesplay.TracesDrawApiHelper;
import com.dralatro.libcommon.Constant;

/*
 * 作业绘制的API
 */
public class DrawTrailAPI {
	private int mNativeData;
	private int mWidth;
	private int mHeight;
	private BitmapForDT bitmapforDT;

	static {
		// Runs before any constructor, so nativeConstruct can rely on the library and class setup.
		System.loadLibrary("drawtrail");

		nativeClassInit();
	}

	private int[] mCurrent;

	// 构建一个引擎类
	public DrawTrailAPI() {
		nativeConstruct();
	}
	
	public int Init(String path,String imgPath,int Width,int Height,float scaleWidth,float scaleHeight,TracesDrawApiHelper traces)
	{
		mWidth = Width;
		mHeight = Height;
		bitmapforDT = new BitmapForDT(mWidth,mHeight,scaleWidth,scaleHeight);
		return nativeInit(path,imgPath,mWidth,mHeight,Constant.getMaxPenWidth(mWidth),traces);
	}
	public int DrawCurrent(int second,int screen)
	{
		int liScreenIndex1=0;
		int liScreenIndex2=0;
		int DrawMode = 0;
		// screen packs index*100 plus an offset: 305 gives index 3 and offset 5, so screens 3 and
		// 4 are drawn and 2 is returned; 300 draws only screen 3 and returns 1.
		liScreenIndex1 = screen/100;
		liScreenIndex2 =  screen%100;
		if(liScreenIndex2==0)
		{
			nativeDraw(second, liScreenIndex1, bitmapforDT);
			DrawMode = 1;
		}
		else
		{
			nativeDraw(second, liScreenIndex1, bitmapforDT);
			// The next screen is added only while the index is below 7, so index 7 with an offset
			// draws itself alone but still returns 2.
			if(liScreenIndex1<(7)){nativeDraw(second, liScreenIndex1+1, bitmapforDT);}
			DrawMode = 2;
		}
		return DrawMode;
	}
	
	public int BuildOthers(int second,int screen,int count)
	{
		int liScreenIndex1=0;
		int liScreenIndex2=0;
		liScreenIndex1 = screen/100;
		liScreenIndex2 =  screen%100;
		if(liScreenIndex2==0)
		{
			// Skips exactly the screens DrawCurrent drew for the same code: count 5 with screen
			// 200 draws 0, 1, 3 and 4. Always returns 0.
			for(int i=0;i<count;i++)
			{
				if(i==liScreenIndex1){continue;}
				postDraw(second, i);
			}
		}
		else
		{
			for(int i=0;i<count;i++)
			{
				if(i==liScreenIndex1||i==(liScreenIndex1+1)){continue;}
				postDraw(second,i);
			}
		}
		return 0;
	}
	public void postDraw(final int second, final int screenindex)
	{
		nativeDraw(second, screenindex, bitmapforDT);
	}
	
	public int BuildAll(int second,int count)
	{
		for(int i=0;i<count;i++)
		{
			nativeDraw(second, i, bitmapforDT);
		}
		return 0;
	}

	public int Draw(int second,int screen)
	{
		return nativeDraw(second, screen, bitmapforDT);
	}

	public byte[] Get(int screen)
	{
		return nativeGet(screen);
	}

	public Bitmap GetBitmap(int screen)
	{
		Bitmap bitmap;
		int[] bytes = nativeGetInt(screen);
		// A null from native code yields a null Bitmap.
		if(bytes==null){return null;}
		long Totaltime = System.currentTimeMillis();
		// The ints are taken as mWidth*mHeight ARGB pixels from Init; createBitmap throws if the
		// array is shorter than that.
		bitmap = Bytes2Bimap(bytes,mWidth,mHeight);
		Log.d("zhangdj ", "Bytes2Bimap take "+(System.currentTimeMillis()-Totaltime)+"ms");
		return bitmap;
	}

	public void end() {
		nativeEnd();
	}

	/**
	 * Packs each group of four bytes as alpha, red, green, blue: 255,10,20,30 becomes 0xFF0A141E.
	 */
	private Bitmap Bytes2Bimap(byte[] b,int width,int height) {
		long Totaltime = System.currentTimeMillis();
		int[] array = new int[b.length / 4];
		for(int i = 0,j=0;i<array.length;i++,j+=4)
		{
			int a = b[j] & 0xff;
			int r = b[j + 1] & 0xff;
			int g= b[j + 2] & 0xff;
			int bb = b[j + 3] & 0xff;
			array[i] = Color.argb(a, r, g, bb);
		}
		return Bitmap.createBitmap(array,width,height, Bitmap.Config.ARGB_8888);
	}
	private Bitmap Bytes2Bimap(int[] b,int width,int height) {
		long Totaltime = System.currentTimeMillis();
		return Bitmap.createBitmap(b,width,height, Bitmap.Config.ARGB_8888);
	}
	
	private static native void nativeClassInit();
	private native void nativeConstruct();
	private native void nativeFinalize();
	private native int nativeInit(String path, String imgPath, int width, int height, int maxlinewidth,TracesDrawApiHelper traces);
	protected native int nativeDraw(int Second, int Screen,BitmapForDT bitmap);
	private native byte[] nativeGet(int Screen);
	private native int[] nativeGetInt(int Screen);
	private native void nativeEnd();
}
