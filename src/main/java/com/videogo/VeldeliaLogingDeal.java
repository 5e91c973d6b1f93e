/*
 * Obtains an access token by running a VeldeLiaHttpClientUtils callable with the given string and
 * the "token/getAccessToken" path on a new thread, waiting for its reply, and unwrapping nested
 * JSON. A successful token is also set on the held EzvizAPI instance, which starts as the shared
 * singleton and can be replaced through the setter.
 */
package com.videogo;

import com.veldelia.android.utils.VeldeLiaHttpClientUtils;
import com.videogo.openapi.EzvizAPI;

import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VeldeliaLogingDeal {

    private String phoneString;

    private EzvizAPI mEzvizAPI = EzvizAPI.getInstance();

    public EzvizAPI getmEzvizAPI() {
        return mEzvizAPI;
    }

    public void setmEzvizAPI(EzvizAPI mEzvizAPI) {
        this.mEzvizAPI = mEzvizAPI;
    }

    public VeldeliaLogingDeal(String phoneString) {

        this.phoneString = phoneString;

    }

    public void getAcToken() {


    }

    /**
     * Blocks until the token request finishes. Returns the token for code "200", an empty string
     * for any other code, and "VeldeliaLogingDeal_Exception" if the request or parsing fails.
     */
    public String getAccessToken(String string) throws JSONException {


        String str = "";

        VeldeLiaHttpClientUtils task1 = new VeldeLiaHttpClientUtils(string, "token/getAccessToken");
        FutureTask<String> futureTask = new FutureTask<String>(task1);
        Thread thread = new Thread(futureTask);
        thread.start();

        try {
            String str1 = futureTask.get();


            // The reply nests three levels: the top object's "result" is parsed for "code", and on
            // "200" its "data" is parsed for "accessToken". A missing key throws JSONException,
            // which the catch below turns into the error string.
            JSONObject jsonObject = new JSONObject(str1);
            String str2 = jsonObject.getString("result");
            jsonObject = new JSONObject(str2);
            String str3 = jsonObject.getString("code");
            switch (str3) {
                case "200":
                    str3 = jsonObject.getString("data");
                    jsonObject = new JSONObject(str3);
                    str2 = jsonObject.getString("accessToken");
                    str = str2;
                    mEzvizAPI.setAccessToken(str2);

                default:
                    break;

            }

            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return "VeldeliaLogingDeal_Exception";
        }
    }

}
