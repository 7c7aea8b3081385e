/*
 * Decodes an image file into a raw ARGB_8888 pixel byte array sized to fit a canvas. The
 * constructor records the canvas size and scale factors. ReadPhotoFromDisk then fills Width,
 * Height, ByteCount and ByteArray, which the getters return. On a missing or undecodable file only
 * ByteCount is reset to 0, and the other fields keep their earlier values.
 */
package com.dralatro.drawtrail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;

public class BitmapForDT {
	/**
	 * Byte size of the scaled ARGB_8888 bitmap, 4 bytes per pixel, so normally Width*Height*4; 0
	 * marks a failed read.
	 */
	private int ByteCount;
	private byte[] ByteArray;
	private int Width;
	private int Height;
	private float scaleWidth;
	private float scaleHeight;
	private int CanvasWidth;
	private int CanvasHeight;
	private float CanvasAspectRatio;
	public BitmapForDT(int canvaswidth,int canvasheight,float scaleWidth,float scaleHeight)
	{
		CanvasWidth = canvaswidth;
		CanvasHeight = canvasheight;
		this.scaleHeight = scaleHeight;
		this.scaleWidth = scaleWidth;
		// The float cast keeps the fraction: 800x600 gives 1.333 rather than 1.
		CanvasAspectRatio = (float)canvaswidth/canvasheight;
	}
	public int GetWidth()
	{return Width;}
	public int GetHeight()
	{return Height;}
	public int GetByteCount()
	{return ByteCount;}
	
	public byte[] GetByte()
	{
		return ByteArray;
	}
	
	public void ReadPhotoFromDisk(String Filename, int PhotoMode)
	{
		long Totaltime = System.currentTimeMillis();
		Log.d("BitmapForDT", "ReadPhotoFromDisk name="+Filename+",mode="+PhotoMode);
		Bitmap bitmap;
		Bitmap bitmap2;
		ByteBuffer BottomBuffer;
		File file;
		int maxWidth = CanvasWidth;
		int maxHeight = CanvasHeight;
		file = new File(Filename);
		boolean ret = file.exists();
		if(ret)
		{
			bitmap = BitmapFactory.decodeFile(Filename);
			if(bitmap==null)
			{
				Log.d("ReadPhotoFromDisk", "bitmap decode fail");
				ByteCount = 0;
				return;
			}

			// Mode 1 scales the source size by the stored factors; any other mode starts from the
			// full canvas size.
			if(PhotoMode==1)
			{
				Width = (int)(bitmap.getWidth()*scaleWidth);
				Height = (int)(bitmap.getHeight()*scaleHeight);
				Log.d("zhangdj ", "ReadPhotoFromDisk take "+(System.currentTimeMillis()-Totaltime)+"ms");				
			}
			else
			{
				Width = maxWidth;
				Height = maxHeight;
			}

			// 超出画布时按原图比例缩小
			if(Width>maxWidth){Width=maxWidth;Height = Width*bitmap.getHeight()/bitmap.getWidth();}
			if(Height>maxHeight){Height = maxHeight;Width=bitmap.getWidth()*Height/bitmap.getHeight();}

			bitmap2 = Bitmap.createScaledBitmap(bitmap, Width, Height, false);
			// Copying to ARGB_8888 fixes the layout at 4 bytes per pixel, whatever config the
			// decoder produced.
			bitmap2 = bitmap2.copy(Bitmap.Config.ARGB_8888, true);
			
			ByteCount =  bitmap2.getByteCount();
			BottomBuffer = ByteBuffer.allocate(bitmap2.getByteCount());
			bitmap2.copyPixelsToBuffer(BottomBuffer);
			ByteArray = BottomBuffer.array();
			// Only the decoded source is recycled; bitmap2 is left to the garbage collector once
			// its pixels are copied.
			bitmap.recycle();
			Log.d("zhangdj ", "ReadPhotoFromDisk take "+(System.currentTimeMillis()-Totaltime)+"ms,bitmap2.getWidth()="+bitmap2.getWidth()+",bitmap2.getHeight()="+bitmap2.getHeight());
		}
		else
		{
			Log.d("ReadPhotoFromDisk", "Photo:"+Filename+" is not exist!");
			ByteCount = 0;
		}
	}
}
