/*
 * Static helpers for decoding bitmaps from resources, files and byte arrays, converting image
 * files to PNG bytes, and freeing a view's bitmap.
 */
package com.veldelia.android.individual.protrait.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class ImageTools {

	public static Bitmap getBitmapWithLessMemory(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	/** 整屏背景：再按2倍缩小采样 */
	public static Bitmap getBitmapWithLessMemory2(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// A sample size of 2 halves each side, e.g. 1080x1920 decodes to 540x960, a quarter of the
		// pixels.
		options.inSampleSize = 2;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	/** 先移除图片，再回收它的 Bitmap */
	public static void recyleImageViewBitmap(View view) {
		if (view == null) {
			return;
		}
		Drawable drawable;
		if (view instanceof ImageView) {
			drawable = ((ImageView) view).getDrawable();
			((ImageView) view).setImageDrawable(null);
		} else {
			drawable = view.getBackground();
			// Non-bitmap backgrounds stay on the view and are not recycled.
			if (drawable instanceof BitmapDrawable) {
				view.setBackground(null);
			}
		}
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	public static Bitmap convertArrToBitmap(byte[] bytes) {
		// Null or empty input returns null without calling the decoder.
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/** 图片文件转成PNG字节 */
	public static byte[] convertBitmapToArr(String filePath) {
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		// An unreadable or undecodable file yields null; quality 100 has no effect on lossless
		// PNG.
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static Bitmap getLocalImage(String filePath) {
		return BitmapFactory.decodeFile(filePath);
	}
}
