/*
 * Shows a full-screen activity that starts live video playback as soon as it is created. The
 * playback task runs through a helper obtained with the Application and a manager bound to this
 * activity.
 */
package com.videogo;

import android.app.Activity;
import android.graphics.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.veldelia.android.activity.R;
import com.videogo.camera.CameraInfoEx;
import com.videogo.realplay.RealPlayerHelper;
import com.videogo.realplay.RealPlayerManager;

import java.util.ArrayList;

public class VideoShowView extends Activity {
    private static final String TAG = "VideoShowView";

    private Camera camera;
    private boolean preview = false;
    private ArrayList<CameraInfoEx> mCameraInfoList = null;
    private RealPlayerManager mRealPlayMgr = null;
    private SurfaceHolder mSurfaceHolder = null;
    private SeekBar mSeekBar;
    private RealPlayerHelper mRealPlayerHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 全屏显示
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.video_show_view);

        SurfaceView sView = (SurfaceView) this.findViewById(R.id.veldeliaSurfaceView);
        // Fixes the surface buffer at 200 by 200 pixels. The buffer is then scaled to whatever
        // size the view has in the layout.
        sView.getHolder().setFixedSize(200, 200);
        // Playback starts directly in onCreate, right after the layout and surface are set up.
        startVeldeliaPreView();
    }

    protected void startVeldeliaPreView() {
        mRealPlayMgr = new RealPlayerManager(this); // 公共的模块，用于管理播放
        mRealPlayerHelper = RealPlayerHelper.getInstance(getApplication());

        // The empty string is passed to the helper unchanged along with the manager.
        mRealPlayerHelper.startRealPlayTask(mRealPlayMgr, "");
    }

}
