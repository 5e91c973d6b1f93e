/*
 * Requests camera information for a serial number by running a VeldeLiaHttpGetCameraUtil callable
 * with the "camera/getCameraInfo" path on its own thread. The calling thread blocks until that
 * task completes, then gets back the text held in MyApplication.strResult rather than the
 * callable's own return value.
 */
package com.videogo;

import android.util.Log;

import com.veldelia.android.utils.VeldeLiaHttpGetCameraUtil;
import com.veldelia.android.utils.MyApplication;
import com.videogo.openapi.EzvizAPI;

import java.util.concurrent.FutureTask;

import org.json.JSONException;

/**
 * 类说明: 这个类用来获取海康的设备信息
 */
public class VeldeliaGetCameraInfo {


    private String acToken;
    private String serialNum;
    private EzvizAPI mEzvizAPI= EzvizAPI.getInstance();

    public EzvizAPI getmEzvizAPI() {
        return mEzvizAPI;
    }

    public void setmEzvizAPI(EzvizAPI mEzvizAPI) {
        this.mEzvizAPI = mEzvizAPI;
    }

    public VeldeliaGetCameraInfo() {
    }


    public VeldeliaGetCameraInfo(String acToken, String serialNum) {
        this.acToken = acToken;
        this.serialNum = serialNum;
    }

    public String getCameraInfo(String ackToken, String serialNum) throws JSONException {


        VeldeLiaHttpGetCameraUtil task1 = new VeldeLiaHttpGetCameraUtil(ackToken, serialNum, "camera/getCameraInfo");
        FutureTask<String> futureTask = new FutureTask<String>(task1);
        Thread thread = new Thread(futureTask);
        thread.start();

        // If get is interrupted before the task is done, the loop waits again. Once the task has
        // finished by throwing, isDone is true, so the loop exits and null is returned.
        while (!futureTask.isDone()) {
            try {
                // Wait for the request to finish; the result is stored in MyApplication
                futureTask.get();
                Log.d("dd-2015-11-25", MyApplication.strResult);
                return MyApplication.strResult;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;


    }
}
