/*
 * Turns image files into NV21 frames. A file is decoded to a Bitmap, optionally overlaid with a
 * second image stretched to the same size, rotated 90 degrees and scaled to the requested frame
 * size. It is then converted pixel by pixel to YUV 4:2:0 with interleaved V/U. rotateBitmap and
 * scaleBitmap recycle the bitmap they replace, so a bitmap passed to them must not be used
 * afterwards.
 */
package com.quavatro.meelivevideo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PngTools
{
	public static Bitmap GetLocalOrNetBitmap(String url) throws FileNotFoundException {
		// Despite the method name, the argument is opened as a file path. BitmapFactory returns
		// null when the data cannot be decoded, and the stream is closed either way.
		FileInputStream fis = new FileInputStream(url);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			return bitmap;
		} finally {
			try { fis.close(); } catch (IOException e) { }
		}
	}
	
	private static Bitmap scaleBitmap(Bitmap origin,int newWidth, int newHeight)
	{
		if(origin == null)
		{
			return null;
		}
		int height = origin.getHeight();
		int width = origin.getWidth();
		// The two axes scale independently, so the aspect ratio is not kept: 720x1280 to 480x640
		// gives factors 0.667 and 0.5.
		float scaleWidth = (float)newWidth / width;
		float scaleHeight= (float)newHeight / height;	
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth,scaleHeight);
		Bitmap newBM = Bitmap.createBitmap(origin,0,0,width,height,matrix,false);
		// The input bitmap is recycled unless it was returned, so callers must not use origin after this call.
		if(newBM != origin && !origin.isRecycled())origin.recycle();
		return newBM;
	}

	private static Bitmap rotateBitmap(Bitmap origin,float alpha)
	{
		if(origin == null)
		{
			return null;
		}
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		matrix.setRotate(alpha);
		// createBitmap sizes the result to the rotated bounds, so a 90-degree turn makes a
		// 1280x720 bitmap 720x1280.
		Bitmap newBM = Bitmap.createBitmap(origin,0,0,width,height,matrix,false);
		if(!newBM.equals(origin))
		{   
			origin.recycle();
		}
		return newBM;
	}

	public static byte[] GetNV21(int inputWidth, int inputHeight, String url) throws FileNotFoundException {
	
		Bitmap bitmap = GetLocalOrNetBitmap(url);
		if(bitmap == null)
		{
			android.util.Log.e("lzq", "error GetNV21 url !!!");
			return null;
		}
		// Rotation happens before scaling, so inputWidth and inputHeight describe the rotated
		// frame.
		Bitmap rototalBitmap = rotateBitmap(bitmap, 90);
		Bitmap scaleBitmap = scaleBitmap(rototalBitmap, inputWidth,inputHeight);
	
		int[] argb = new int[inputWidth * inputHeight];
	
		// The stride equals inputWidth because the scaled bitmap has exactly inputWidth x
		// inputHeight pixels.
		scaleBitmap.getPixels(argb, 0, inputWidth, 0, 0, scaleBitmap.getWidth(), scaleBitmap.getHeight());
		// The buffer holds a full Y plane plus one V/U pair per 2x2 block: 640x480 needs 307200 +
		// 153600 = 460800 bytes.
		byte[] yuv = new byte[inputWidth*inputHeight * 3 / 2];
		encodeYUV420SP(yuv, argb, inputWidth, inputHeight);

		scaleBitmap.recycle();
		
		return yuv;
	   }

	static void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width,int height)
	{
        final int frameSize = width * height;
        int yIndex = 0;
        // Y fills the first width*height bytes, and the V/U pairs follow from there.
        int uvIndex = frameSize;
        int a, R, G, B, Y, U, V;
        int index = 0;
        for (int j = 0; j < height; j++)
        {
            for (int i = 0; i < width; i++)
            {
                a = (argb[index] & 0xff000000) >> 24; 
                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = (argb[index] & 0xff) >> 0;
                // Fixed-point conversion that adds 128 for rounding before the >>8. White
                // (255,255,255) gives Y = (56100+128)>>8 + 16 = 235, and U = V = 128.
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255: Y));
                // NV21: interleaved V/U plane subsampled 2x2
                if (j % 2 == 0 && index % 2 == 0){
                  yuv420sp[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255: V));
                  yuv420sp[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255: U));
                }               
                index++;
            }
        }
	}
	
	public static byte[] GetNV21(int inputWidth, int inputHeight, String imgurl,String head) throws FileNotFoundException {
        
		Bitmap img = GetLocalOrNetBitmap(imgurl);
		Bitmap head_img = GetLocalOrNetBitmap(head);
		// mergeBitmap returns null if either file failed to decode, and the call then returns
		// null.
		Bitmap newBitmap = mergeBitmap(img,head_img);
		if(newBitmap == null)
		{
			android.util.Log.e("lzq", "error GetNV21 url !!!");
			return null;
		}
		// The merge drew img into a new bitmap, so the decoded original is no longer needed.
		img.recycle();
		Bitmap rototalBitmap = rotateBitmap(newBitmap, 90);
		Bitmap scaleBitmap = scaleBitmap(rototalBitmap, inputWidth,inputHeight);
		int[] argb = new int[inputWidth * inputHeight];
		scaleBitmap.getPixels(argb, 0, inputWidth, 0, 0, scaleBitmap.getWidth(), scaleBitmap.getHeight());
		byte[] yuv = new byte[inputWidth*inputHeight * 3 / 2];
		encodeYUV420SP(yuv, argb, inputWidth, inputHeight);
		scaleBitmap.recycle();
		
		return yuv;
	   }
	
	
		   public static Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) 
		   {
			   if (firstBitmap == null || secondBitmap == null)
			   {
				   return null;
			   }
			   // The result takes the first bitmap's size and config; the second bitmap is
			   // stretched to match and drawn over it from the top-left corner.
			   Bitmap bitmap = Bitmap.createBitmap(firstBitmap.getWidth(), firstBitmap.getHeight(), firstBitmap.getConfig()) ;
			   if (bitmap == null) 
			   {
				   return null;
			   }
			   Canvas canvas = new Canvas(bitmap);
			   canvas.drawBitmap(firstBitmap, new Matrix(), null);
			   // scaleBitmap recycles the passed-in second bitmap whenever it creates a new one.
			   secondBitmap = scaleBitmap(secondBitmap, firstBitmap.getWidth(), firstBitmap.getHeight()) ;
			   canvas.drawBitmap(secondBitmap, 0, 0, null);
			   return bitmap;
	     }
		   

}
