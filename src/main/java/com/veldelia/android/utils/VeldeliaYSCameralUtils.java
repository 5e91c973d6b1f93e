/*
 * Builds signed JSON requests for a camera cloud open API and posts them over HTTP, with one
 * public static method per remote call: access token, camera info, invites and camera lists. Each
 * public method fills a parameter map and hands it to a matching builder. The builder signs the
 * sorted entries plus method, time and secret with uppercase hex MD5, then writes the JSON body,
 * which goes out through sendHttpClientPost or sendHttpClientPost2. Each exchange runs in a
 * FutureTask on a fresh thread while the caller blocks on get(), so every call is synchronous for
 * the caller. Callers get the raw reply text, "ResponseError" for an empty reply, or null when the
 * task throws; only getActoken parses the reply further.
 */
package com.veldelia.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Holds no instance state; the only shared data is the constants below, which every builder reads.
 */
public class VeldeliaYSCameralUtils {

    /**
     * Appended to the end of every signature source string as secret:<value>; it is never written
     * into a request body.
     */
    final static String secret_Key = "YOUR_APP_SECRET";
    /**
     * Sent as system.ver in each body; not part of the signature.
     */
    final static String ver = "1.0";
    /**
     * Sent as system.key in each body; not part of the signature.
     */
    final static String appkey = "YOUR_APP_KEY";
    /**
     * Read once at class initialization from a system property, falling back to a built-in
     * endpoint, so the target can only be changed by setting the property before this class is
     * first used.
     */
    final static String pathString = System.getProperty("veldelia.ezviz.url", "https://open.ys7.com/api/method");


    /**
     * Requests an access token for phoneNum via token/getAccessToken and returns just the token
     * string. It returns "ResponseError" for an empty reply and null if the task fails, including
     * when the reply lacks the expected nested JSON.
     */
    public static String getActoken(final String phoneNum) {
        // The callable runs the network exchange on a worker thread; anything it throws comes back
        // out of get() as an ExecutionException.
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                //初始化请求参数
                Map<String,Object> params=new HashMap<String,Object>();
                // This map entry feeds only the signature; paramsInit2 writes phone into the body
                // from its own phoneNum argument.
                params.put("phone",phoneNum);
                //发送请求
                String paramsInit = paramsInit2(phoneNum, "token/getAccessToken", params);
                // The post returns an empty string for any non-200 status or caught I/O failure,
                // so both cases end as "ResponseError" below.
                String result = sendHttpClientPost2(pathString, paramsInit, "UTF-8");
                // The null test is kept alongside the empty test; either case yields the marker
                // string rather than a parse attempt.
                if(result == null||result.equals("")){
                    return "ResponseError";
                }
                else{
                    // Expects a reply shaped as {"result":{"data":{"accessToken":...}}},
                    // re-parsing each level from its string form. A missing key or non-JSON text
                    // throws JSONException, which makes get() throw and the method return null.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject result2 = new JSONObject(jsonObject.getString("result"));
                    JSONObject data = new JSONObject(result2.getString("data"));
                    String accessToken = data.getString("accessToken");
                    return accessToken;
                }

            }
        });
        // One new thread per call, started before get() so the task actually runs; without start()
        // the get() below would wait forever.
        new Thread(task).start();
        try {
            // Blocks the calling thread until the exchange ends, which can take up to the two
            // 20-second HTTP timeouts plus parsing.
            return task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when get() threw, for example on interruption or on any exception raised
        // inside call().
        return null;
    }


    /**
     * Fetches one device's information by access token and serial number via camera/getCameraInfo
     * and returns the reply text unparsed.
     */
    public static String getCameraInfo(final String acToken, final String serialNum){

        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                //初始化请求参数
                Map<String,Object> params=new HashMap<String,Object>();
                params.put("accessToken", acToken);
                params.put("deviceSerial", serialNum);

                //发送请求
                String paramsInit = paramsInit("camera/getCameraInfo", params);
                // Uses sendHttpClientPost, whose steps match sendHttpClientPost2 used by every
                // other method here.
                String result = sendHttpClientPost(pathString, paramsInit, "UTF-8");
                if(result == null||result.equals("")){
                    return "ResponseError";
                }
                else {
                    return result;
                }
            }
        });
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates an invite via invite/saveInvite from ten string fields, all of which go into both
     * the signature and the body. A null argument makes paramsInit_Invite throw
     * NullPointerException on toString(), so the method then returns null.
     */
    public static String getInvite(final String accessToken, final String cameraId,
                                   final String mobile, final String description,
                                   final String myDesc, final String timerEnabled,
                                   final String timerPeriod, final String timerStart,
                                   final String timerEnd, final String permission){

        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                //初始化请求参数
                Map<String,Object> params=new HashMap<String,Object>();
                params.put("accessToken", accessToken);
                params.put("cameraId", cameraId);
                params.put("mobile", mobile);
                params.put("description", description);
                params.put("myDesc", myDesc);
                params.put("timerEnabled", timerEnabled);
                params.put("timerPeriod", timerPeriod);
                params.put("timerStart", timerStart);
                params.put("timerEnd", timerEnd);
                params.put("permission", permission);


                //发送请求
                String paramsInit = paramsInit_Invite("invite/saveInvite", params);
                // The raw reply is returned without parsing; only an empty reply is turned into
                // "ResponseError".
                String result = sendHttpClientPost2(pathString, paramsInit, "UTF-8");
                if(result == null||result.equals("")){
                    return "ResponseError";
                }
                else {
                    return result;
                }
            }
        });
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Cancels an invite by id via invite/cancelInvite and returns the raw reply; the body carries
     * only accessToken and inviteId.
     */
    public static String cancelInvite(final String accessToken, final String inviteId) {
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                //初始化请求参数
                Map<String,Object> params=new HashMap<String,Object>();
                params.put("accessToken", accessToken);
                params.put("inviteId", inviteId);

                //发送请求
                String paramsInit = paramsInit_CancelInvite("invite/cancelInvite", params);
                String result = sendHttpClientPost2(pathString, paramsInit, "UTF-8");
                if(result == null||result.equals("")){
                    return "ResponseError";
                }
                else {
                    return result;
                }
            }
        });
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Lists the invites for one camera via invite/getInviteInfos and returns the raw reply text.
     */
    public static String getInviteInfos(final String accessToken, final String cameraId) {
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                //初始化请求参数
                Map<String,Object> params=new HashMap<String,Object>();
                params.put("accessToken", accessToken);
                params.put("cameraId", cameraId);
                //发送请求
                String paramsInit = paramsInit_getInviteInfo("invite/getInviteInfos", params);
                String result = sendHttpClientPost2(pathString, paramsInit, "UTF-8");
                if(result == null||result.equals("")){
                    return "ResponseError";
                }
                else {
                    return result;
                }
            }
        });
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requests one page via cameraListInvite; pageSize and pageStart stay strings in both the
     * signature and the JSON body.
     */
    public static String getCameraListInvite(final String accessToken, final String pageSize, final String pageStart) {
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                //初始化请求参数
                Map<String,Object> params=new HashMap<String,Object>();
                params.put("accessToken", accessToken);
                params.put("pageSize", pageSize);
                params.put("pageStart", pageStart);
                //发送请求
                String paramsInit = paramsInit_getCameraListInvite("cameraListInvite", params);
                String result = sendHttpClientPost2(pathString, paramsInit, "UTF-8");
                if(result == null||result.equals("")){
                    return "ResponseError";
                }
                else {
                    return result;
                }
            }
        });
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requests one page via cameraList. Unlike getCameraListInvite, its builder writes pageSize
     * and pageStart as JSON numbers, so both must parse as int.
     */
    public static String getCameraList(final String accessToken, final String pageSize, final String pageStart) {
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                //初始化请求参数
                Map<String,Object> params=new HashMap<String,Object>();
                params.put("accessToken", accessToken);
                params.put("pageSize", pageSize);
                params.put("pageStart", pageStart);
                //发送请求
                String paramsInit = paramsInit_getCameraList("cameraList", params);
                // A non-numeric pageSize or pageStart makes the builder throw
                // NumberFormatException before this post runs, so get() throws and the method
                // returns null.
                String result = sendHttpClientPost2(pathString, paramsInit, "UTF-8");
                if(result == null||result.equals("")){
                    return "ResponseError";
                }
                else {
                    return result;
                }
            }
        });
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 初始化请求参数
     * @param params 请求所需的参数
     */
    private static String paramsInit2(String phoneNum, String method, Map<String, Object> params){
        // Seconds since the epoch, computed once so the same value goes into the signature and
        // into system.time; the receiver can recompute the sign only when both agree.
        long time = System.currentTimeMillis()/1000;
        StringBuilder sb = new StringBuilder();
        String methodString = method;
        List<String>   plist   =   new ArrayList<String>();
        // Each entry becomes key:value using the value's string form, so a null phone signs as
        // phone:null and also lands in the body as the text null.
        for(String key : params.keySet())
            plist.add(key+":"+params.get(key));
        String[] sortAry = plist.toArray(new String[plist.size()]);
        // With only the phone entry the sort changes nothing here, but it keeps the same source
        // layout as the other builders.
        Arrays.sort(sortAry);//按ASCII排序
        for (String s : sortAry) {//按ASCII序依次组装signature
            sb.append(s).append(",");
        }
        // Method, time and secret always follow the sorted entries in this fixed order and are not
        // sorted with them. For phone 123 the source reads
        // phone:123,method:token/getAccessToken,time:T,secret:S, each sorted entry already ending
        // in a comma.
        sb.append("method").append(":").append(methodString).append(",");
        sb.append("time").append(":").append(time).append(",");
        sb.append("secret").append(":").append(secret_Key);
        //根据源字符串,md5生成json签名
        byte[] digest = DigestUtils.md5(sb.toString());
        // MD5 yields 16 bytes, so sign is always 32 uppercase hex characters.
        String sign = bytesToHex(digest,0,digest.length);

        String phone = phoneNum;
        StringBuilder sb_json = new StringBuilder();
        // The body nests key, sign, time and ver under system, then puts method and params at top
        // level; time is written as a JSON string even though it is a number.
        sb_json.append("{").append("\"system\":{")
                .append("\"key\":").append("\"").append(appkey).append("\"").append(",")
                .append("\"sign\":").append("\"").append(sign).append("\"").append(",")
                .append("\"time\":").append("\"").append(time).append("\"").append(",")
                .append("\"ver\":").append("\"").append(ver).append("\"")
                .append("},")
                .append("\"method\":").append("\"").append(methodString).append("\"").append(",")
                .append("\"params\":").append("{\"phone\":\"").append(phone).append("\"")
                .append("}")
                .append("}");
        return sb_json.toString();
    }

    /**
     * 将文件流转换为字符串
     * @param inputStream
     * @param GB2312
     */
    private String changeInputstream(InputStream inputStream, String GB2312){
        // Reads the whole stream into memory in 1 KB chunks, then decodes it with the charset
        // named by the second parameter.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        String result = "";
        // A null stream skips reading and yields the empty string.
        if(inputStream !=null){
            try {
                while ((len=inputStream.read(buf))!=-1) {
                    data.write(buf,0,len);
                }
                // An unknown charset name or a read error is caught below and leaves result empty,
                // so a caller cannot tell a failure from empty content.
                result = new String(data.toByteArray(), GB2312);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Does not close the stream; ownership stays with the caller.
        return result;
    }

    /** 二进制数组转十六进制字符串 */
    public static String bytesToHex(byte[] bytes, int start, int size ) {
        // Converts bytes[start] through bytes[start+size-1], two characters per byte. start+size
        // must not exceed the array length, or indexing throws ArrayIndexOutOfBoundsException.
        StringBuilder sb = new StringBuilder();
        for(int i = start; i < start+size; i++){
            sb.append(byteToHex(bytes[i]));
        }
        return sb.toString();
    }

    /**
     * Uppercase digits, so every signature comes out in uppercase hex.
     */
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /** 字节转十六进制字符串 */
    public static String byteToHex(byte b) {
        // Masks before shifting so a negative byte's sign bits cannot reach the index. For
        // (byte)0xAB, which is -85, b & 0xF0 is 0xA0 and shifting right 4 gives 10, 'A'; b & 0x0F
        // gives 11, 'B'; the result is "AB".
        char[] array = { HEX_DIGITS[(b & 0x000000f0) >> 4], HEX_DIGITS[b & 0x0000000f] };
        return new String(array);
    }

    /**
     * 发送httpclient协议的post请求
     * @param url
     * @param params
     * @param charset
     */
    private static String sendHttpClientPost2(String url, String params, String charset) {
        // Starts empty and is replaced only by the body of a 200 reply, so every other handled
        // outcome returns an empty string.
        String result = "";
        HttpPost httpPost = null;
        //初始化post方法，添加请求参数
        try {
            // HttpPost(String) parses the URL; a malformed one throws IllegalArgumentException,
            // which none of the catches below handle, so it escapes into the calling task.
            httpPost = new HttpPost(url);
            String jsonString = params;
            // The JSON text is encoded with the given charset; an unsupported charset name throws
            // UnsupportedEncodingException, handled below.
            StringEntity se = new StringEntity(jsonString, charset);
            httpPost.setEntity(se);
            //开始请求网络
            HttpClient httpClient = new DefaultHttpClient();
            //连接超时(连接建立时间)
            long CONNECTION_TIMEOUT = 20000;
            // The int cast matters: HttpClient reads these parameters as Integer, so a Long value
            // would fail with ClassCastException when the connection opens. 20000 ms allows 20
            // seconds to establish the connection.
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, (int) CONNECTION_TIMEOUT);
            //读取超时(数据传输过程中数据包之间间隔的最大时间)
            long SO_TIMEOUT = 20000;
            // Also 20 seconds, as the longest wait between packets while reading.
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, (int) SO_TIMEOUT);
            // A new DefaultHttpClient is built for each call, so no connection is pooled or reused
            // between requests.
            HttpResponse response = httpClient.execute(httpPost);
            // Only exactly 200 counts as success; a 201 or any error status leaves result empty
            // and discards the body.
            if(response.getStatusLine().getStatusCode()==200){
                HttpEntity httpEntity = response.getEntity();
                result = EntityUtils.toString(httpEntity);
            }else{
                response.getStatusLine().getStatusCode();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // UnknownHostException, UnsupportedEncodingException and ClientProtocolException are all
        // IOException subtypes, matched in that order before the general IOException handler; each
        // handler only prints the trace.
        return result;
    }

    /**
     * 初始化请求参数
     * @param params 请求所需的参数
     */
    protected static String paramsInit(String methodString, Map<String, Object> params	) {

        // The same signing scheme as paramsInit2, picking out accessToken and deviceSerial for the
        // body.
        long time = System.currentTimeMillis()/1000;
        StringBuilder sb = new StringBuilder();

        List<String>   plist   =   new ArrayList<String>();
        // Body fields default to empty strings, so a key missing from the map is sent as "" in the
        // body while being absent from the signature.
        String accessToken="",deviceSerial="";
        for(String key : params.keySet())
        {
            if(key == "accessToken")accessToken = params.get(key).toString();
            if(key == "deviceSerial")deviceSerial = params.get(key).toString();
            plist.add(key+":"+params.get(key));
        }


        // For getCameraInfo, accessToken sorts before deviceSerial because 'a' is below 'd'.
        String[] sortAry = plist.toArray(new String[plist.size()]);
        Arrays.sort(sortAry);//按ASCII排序
        for (String s : sortAry) {//按ASCII序依次组装signature
            sb.append(s).append(",");
        }


        // With accessToken A and deviceSerial D, the signed source is
        // accessToken:A,deviceSerial:D,method:camera/getCameraInfo,time:T,secret:S.
        sb.append("method").append(":").append(methodString).append(",");
        sb.append("time").append(":").append(time).append(",");
        sb.append("secret").append(":").append(secret_Key);
        //根据源字符串,md5生成json签名
        byte[] digest = DigestUtils.md5(sb.toString());
        String sign =bytesToHex(digest,0,digest.length);
        StringBuilder sb_json = new StringBuilder();
        // Only accessToken and deviceSerial go into params, whatever else the map holds, while the
        // signature covers every map entry.
        sb_json.append("{").append("\"system\":{")
                .append("\"key\":").append("\"").append(appkey).append("\"").append(",")
                .append("\"sign\":").append("\"").append(sign).append("\"").append(",")
                .append("\"time\":").append("\"").append(time).append("\"").append(",")
                .append("\"ver\":").append("\"").append(ver).append("\"")
                .append("},")
                .append("\"method\":").append("\"").append(methodString).append("\"").append(",")
                .append("\"params\":").append("{\"accessToken\":\"").append(accessToken).append("\",\"deviceSerial\":\"").append(deviceSerial).append("\"")
                .append("}")
                .append("}")
        ;
        return sb_json.toString();
    }

    /**
     * 发送httpclient协议的post请求
     * @param url
     * @param params
     * @param charset
     */
    private static String sendHttpClientPost(String url, String params, String charset) {
        // Same flow as sendHttpClientPost2: post the body with 20-second connect and read
        // timeouts, and return the reply text only on status 200, otherwise an empty string.
        String result = "";
        HttpPost httpPost = null;

        //初始化post方法，添加请求参数
        try {
            httpPost = new HttpPost(url);

            String jsonString = params;
            StringEntity se = new StringEntity(jsonString, charset);
            httpPost.setEntity(se);
            //开始请求网络
            HttpClient httpClient = new DefaultHttpClient();
            // 连接超时(连接建立时间)
            long CONNECTION_TIMEOUT = 20000;
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT,
                    (int) CONNECTION_TIMEOUT);
            // 读取超时(数据传输过程中数据包之间间隔的最大时间)
            long SO_TIMEOUT = 20000;
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT,
                    (int) SO_TIMEOUT);

            HttpResponse response = httpClient.execute(httpPost);
            if(response.getStatusLine().getStatusCode()==200){
                // 请求和响应都成功了
                HttpEntity httpEntity = response.getEntity();
                result = EntityUtils.toString(httpEntity);//取出应答字符串
            }else{
                response.getStatusLine().getStatusCode();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 初始化请求参数
     * @param params 请求所需的参数
     */
    protected static String paramsInit_Invite(String methodString, Map<String, Object> params	) {

        // Same signing scheme as paramsInit, with ten recognised keys copied into the body.
        long time = System.currentTimeMillis()/1000;
        StringBuilder sb = new StringBuilder();
        List<String>   plist   =   new ArrayList<String>();
        // Each body field starts empty and is filled only when its key is present, so a missing
        // key is sent as "".
        String accessToken="",cameraId="",mobile="",description="",myDesc="",timerEnabled="";
        String timerPeriod="",timerStart="",timerEnd="",permission="";

        for(String key : params.keySet())
        {
            // A null value in the map throws NullPointerException on toString() here, before any
            // signing happens.
            if(key == "accessToken")accessToken = params.get(key).toString();
            if(key == "cameraId")cameraId = params.get(key).toString();
            if(key == "mobile")mobile = params.get(key).toString();
            if(key == "description")description = params.get(key).toString();
            if(key == "myDesc")myDesc = params.get(key).toString();
            if(key == "timerEnabled")timerEnabled = params.get(key).toString();
            if(key == "timerPeriod")timerPeriod = params.get(key).toString();
            if(key == "timerStart")timerStart = params.get(key).toString();
            if(key == "timerEnd")timerEnd = params.get(key).toString();
            if(key == "permission")permission = params.get(key).toString();

            plist.add(key+":"+params.get(key));
        }


        // The sorted signature order is accessToken, cameraId, description, mobile, myDesc,
        // permission, timerEnabled, timerEnd, timerPeriod, timerStart. For example, timerEnd
        // precedes timerPeriod because 'E' (0x45) is below 'P' (0x50).
        String[] sortAry = plist.toArray(new String[plist.size()]);
        Arrays.sort(sortAry);//按ASCII排序
        for (String s : sortAry) {//按ASCII序依次组装signature
            sb.append(s).append(",");
        }


        sb.append("method").append(":").append(methodString).append(",");
        sb.append("time").append(":").append(time).append(",");
        sb.append("secret").append(":").append(secret_Key);
        //根据源字符串,md5生成json签名
        byte[] digest = DigestUtils.md5(sb.toString());
        String sign =bytesToHex(digest,0,digest.length);
        StringBuilder sb_json = new StringBuilder();
        // The body lists the ten fields in a fixed order unrelated to the sorted signature order,
        // and every value, including timerEnabled, is a JSON string.
        sb_json.append("{").append("\"system\":{")
                .append("\"key\":").append("\"").append(appkey).append("\"").append(",")
                .append("\"sign\":").append("\"").append(sign).append("\"").append(",")
                .append("\"time\":").append("\"").append(time).append("\"").append(",")
                .append("\"ver\":").append("\"").append(ver).append("\"")
                .append("},")
                .append("\"method\":").append("\"").append(methodString).append("\"").append(",")
                .append("\"params\"").append(":{")
                .append("\"accessToken\"").append(":\"").append(accessToken).append("\",")
                .append("\"cameraId\"").append(":\"").append(cameraId).append("\",")
                .append("\"mobile\"").append(":\"").append(mobile).append("\",")
                .append("\"description\":\"").append(description).append("\",")
                .append("\"myDesc\":").append("\"").append(myDesc).append("\",")
                .append("\"timerEnabled\":").append("\"").append(timerEnabled).append("\",")
                .append("\"timerPeriod\":").append("\"").append(timerPeriod).append("\",")
                .append("\"timerStart\":").append("\"").append(timerStart).append("\",")
                .append("\"timerEnd\":").append("\"").append(timerEnd).append("\",")
                .append("\"permission\":").append("\"").append(permission).append("\"")
                .append("}")
                .append("}");
        return sb_json.toString();
    }

    /**
     * 初始化请求参数
     * @param params 请求所需的参数
     */
    protected static String paramsInit_CancelInvite(String methodString, Map<String, Object> params	) {

        // Same signing scheme, with accessToken and inviteId as the recognised keys.
        long time = System.currentTimeMillis()/1000;
        StringBuilder sb = new StringBuilder();
        List<String>   plist   =   new ArrayList<String>();
        String accessToken="",inviteId="";
        for(String key : params.keySet())
        {
            if(key == "accessToken")accessToken = params.get(key).toString();
            if(key == "inviteId")inviteId = params.get(key).toString();
            plist.add(key+":"+params.get(key));
        }
        // accessToken sorts before inviteId, giving accessToken:A,inviteId:I, ahead of method,
        // time and secret.
        String[] sortAry = plist.toArray(new String[plist.size()]);
        Arrays.sort(sortAry);//按ASCII排序
        for (String s : sortAry) {//按ASCII序依次组装signature
            sb.append(s).append(",");
        }
        sb.append("method").append(":").append(methodString).append(",");
        sb.append("time").append(":").append(time).append(",");
        sb.append("secret").append(":").append(secret_Key);
        //根据源字符串,md5生成json签名
        byte[] digest = DigestUtils.md5(sb.toString());
        String sign =bytesToHex(digest,0,digest.length);
        StringBuilder sb_json = new StringBuilder();
        // params holds only accessToken and inviteId, both as JSON strings.
        sb_json.append("{").append("\"system\":{")
                .append("\"key\":").append("\"").append(appkey).append("\"").append(",")
                .append("\"sign\":").append("\"").append(sign).append("\"").append(",")
                .append("\"time\":").append("\"").append(time).append("\"").append(",")
                .append("\"ver\":").append("\"").append(ver).append("\"")
                .append("},")
                .append("\"method\":").append("\"").append(methodString).append("\"").append(",")
                .append("\"params\":").append("{\"accessToken\":\"").append(accessToken).append("\",\"inviteId\":\"").append(inviteId).append("\"")
                .append("}")
                .append("}")
        ;
        return sb_json.toString();
    }

    /**
     * 初始化请求参数
     * @param params 请求所需的参数
     */
    protected static String paramsInit_getInviteInfo(String methodString, Map<String, Object> params	) {

        // Same signing scheme, with accessToken and cameraId as the recognised keys.
        long time = System.currentTimeMillis()/1000;
        StringBuilder sb = new StringBuilder();
        List<String>   plist   =   new ArrayList<String>();
        String accessToken="",cameraId="";
        for(String key : params.keySet())
        {
            if(key == "accessToken")accessToken = params.get(key).toString();
            if(key == "cameraId")cameraId = params.get(key).toString();

            plist.add(key+":"+params.get(key));
        }
        // accessToken sorts before cameraId, so the source begins accessToken:A,cameraId:C, before
        // method, time and secret.
        String[] sortAry = plist.toArray(new String[plist.size()]);
        Arrays.sort(sortAry);//按ASCII排序
        for (String s : sortAry) {//按ASCII序依次组装signature
            sb.append(s).append(",");
        }
        sb.append("method").append(":").append(methodString).append(",");
        sb.append("time").append(":").append(time).append(",");
        sb.append("secret").append(":").append(secret_Key);
        byte[] digest = DigestUtils.md5(sb.toString());
        String sign =bytesToHex(digest,0,digest.length);

        StringBuilder sb_json = new StringBuilder();
        // params holds only accessToken and cameraId, both quoted.
        sb_json.append("{").append("\"system\":{")
                .append("\"key\":").append("\"").append(appkey).append("\"").append(",")
                .append("\"sign\":").append("\"").append(sign).append("\"").append(",")
                .append("\"time\":").append("\"").append(time).append("\"").append(",")
                .append("\"ver\":").append("\"").append(ver).append("\"")
                .append("},")
                .append("\"method\":").append("\"").append(methodString).append("\"").append(",")
                .append("\"params\"").append(":{")
                .append("\"accessToken\"").append(":\"").append(accessToken).append("\",")
                .append("\"cameraId\"").append(":\"").append(cameraId).append("\"")
                .append("}")
                .append("}")
        ;
        return sb_json.toString();
    }

    /**
     * 初始化请求参数
     * @param params 请求所需的参数
     */
    protected static String paramsInit_getCameraListInvite(String methodString, Map<String, Object> params	) {

        // Same signing scheme, with accessToken, pageSize and pageStart, all kept as strings.
        long time = System.currentTimeMillis()/1000;
        StringBuilder sb = new StringBuilder();
        List<String>   plist   =   new ArrayList<String>();
        String accessToken="",pageSize="",pageStart="";
        for(String key : params.keySet())
        {
            if(key == "accessToken")accessToken = params.get(key).toString();
            if(key == "pageSize")pageSize = params.get(key).toString();
            if(key == "pageStart")pageStart = params.get(key).toString();
            plist.add(key+":"+params.get(key));
        }
        // pageSize sorts before pageStart: after the shared prefix pageS, 'i' (0x69) is below 't'
        // (0x74). With A, 10 and 0 the source is
        // accessToken:A,pageSize:10,pageStart:0,method:cameraListInvite,time:T,secret:S.
        String[] sortAry = plist.toArray(new String[plist.size()]);
        Arrays.sort(sortAry);//按ASCII排序
        for (String s : sortAry) {//按ASCII序依次组装signature
            sb.append(s).append(",");
        }
        sb.append("method").append(":").append(methodString).append(",");
        sb.append("time").append(":").append(time).append(",");
        sb.append("secret").append(":").append(secret_Key);
        byte[] digest = DigestUtils.md5(sb.toString());
        String sign =bytesToHex(digest,0,digest.length);

        StringBuilder sb_json = new StringBuilder();
        // pageSize and pageStart are quoted, so the body carries them as JSON strings.
        sb_json.append("{").append("\"system\":{")
                .append("\"key\":").append("\"").append(appkey).append("\"").append(",")
                .append("\"sign\":").append("\"").append(sign).append("\"").append(",")
                .append("\"time\":").append("\"").append(time).append("\"").append(",")
                .append("\"ver\":").append("\"").append(ver).append("\"")
                .append("},")
                .append("\"method\":").append("\"").append(methodString).append("\"").append(",")
                .append("\"params\"").append(":{")
                .append("\"accessToken\"").append(":\"").append(accessToken).append("\",")
                .append("\"pageSize\"").append(":\"").append(pageSize).append("\",")
                .append("\"pageStart\"").append(":\"").append(pageStart).append("\"")
                .append("}")
                .append("}")
        ;
        return sb_json.toString();
    }

    /**
     * 初始化请求参数
     * @param params 请求所需的参数
     */
    protected static String paramsInit_getCameraList(String methodString, Map<String, Object> params	) {

        // Same as paramsInit_getCameraListInvite, except that the body writes the page values as
        // numbers.
        long time = System.currentTimeMillis()/1000;
        StringBuilder sb = new StringBuilder();
        List<String>   plist   =   new ArrayList<String>();
        String accessToken="",pageSize="",pageStart="";
        for(String key : params.keySet())
        {
            if(key == "accessToken")accessToken = params.get(key).toString();
            if(key == "pageSize")pageSize = params.get(key).toString();
            if(key == "pageStart")pageStart = params.get(key).toString();
            plist.add(key+":"+params.get(key));
        }
        // The signature uses pageSize and pageStart exactly as the strings were passed, before any
        // parsing.
        String[] sortAry = plist.toArray(new String[plist.size()]);
        Arrays.sort(sortAry);//按ASCII排序
        for (String s : sortAry) {//按ASCII序依次组装signature
            sb.append(s).append(",");
        }
        sb.append("method").append(":").append(methodString).append(",");
        sb.append("time").append(":").append(time).append(",");
        sb.append("secret").append(":").append(secret_Key);
        byte[] digest = DigestUtils.md5(sb.toString());
        String sign =bytesToHex(digest,0,digest.length);

        StringBuilder sb_json = new StringBuilder();
        // Integer.parseInt turns a pageSize of "10" into the bare JSON number 10. Null, empty or
        // non-numeric text, or a value beyond int range, throws NumberFormatException out of this
        // builder.
        sb_json.append("{").append("\"system\":{")
                .append("\"key\":").append("\"").append(appkey).append("\"").append(",")
                .append("\"sign\":").append("\"").append(sign).append("\"").append(",")
                .append("\"time\":").append("\"").append(time).append("\"").append(",")
                .append("\"ver\":").append("\"").append(ver).append("\"")
                .append("},")
                .append("\"method\":").append("\"").append(methodString).append("\"").append(",")
                .append("\"params\"").append(":{")
                .append("\"accessToken\"").append(":\"").append(accessToken).append("\",")
                .append("\"pageSize\"").append(":").append(Integer.parseInt(pageSize)).append(",")
                .append("\"pageStart\"").append(":").append(Integer.parseInt(pageStart))
                .append("}")
                .append("}")
        ;
        return sb_json.toString();
    }



}
