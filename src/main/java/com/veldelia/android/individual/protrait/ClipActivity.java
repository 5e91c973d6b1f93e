/*
 * Loads a camera or gallery image and shows it. On confirm it crops the centred square, scales it
 * to 300x300 and writes it as a timestamped PNG in photoPath, returning path, type and name to the
 * caller.
 */
package com.veldelia.android.individual.protrait;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.veldelia.android.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像剪裁：从图片中间剪出正方形，存为新文件
 */
public class ClipActivity extends Activity implements View.OnClickListener {
	private static final int PORTRAIT_SIZE = 300;
	private Bitmap mSource;
	private String mPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mPhotoPath = intent.getStringExtra("photoPath");
		// For camera input the path is photoPath and photoName joined with no separator added;
		// otherwise the full path comes from the "path" extra.
		String source = "camera".equals(intent.getStringExtra("actionType"))
				? mPhotoPath + intent.getStringExtra("photoName") : intent.getStringExtra("path");
		mSource = source == null ? null : BitmapFactory.decodeFile(source);
		// A missing path or an undecodable file closes the screen at once, leaving the default
		// canceled result.
		if (mSource == null) {
			finish();
			return;
		}
		setContentView(R.layout.clip_activity);
		((ImageView) findViewById(R.id.iv_clip_image)).setImageBitmap(mSource);
		findViewById(R.id.btn_clip_ok).setOnClickListener(this);
		findViewById(R.id.btn_clip_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_clip_ok) {
			// e.g. a 400x300 image gives side 300 and offsets (50, 0), so the middle 300x300
			// region is kept.
			int side = Math.min(mSource.getWidth(), mSource.getHeight());
			Bitmap square = Bitmap.createBitmap(mSource, (mSource.getWidth() - side) / 2,
					(mSource.getHeight() - side) / 2, side, side);
			Bitmap portrait = Bitmap.createScaledBitmap(square, PORTRAIT_SIZE, PORTRAIT_SIZE, true);
			String photoName = System.currentTimeMillis() + ".png";
			File file = new File(mPhotoPath, photoName);
			try {
				FileOutputStream out = new FileOutputStream(file);
				portrait.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				Intent data = new Intent();
				data.putExtra("path", file.getAbsolutePath());
				data.putExtra("type", "png");
				data.putExtra("photoName", photoName);
				setResult(RESULT_OK, data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
