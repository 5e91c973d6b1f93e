/*
 * The IP and the MAC address arrive through separate calls, so an implementer may get one without
 * the other.
 */
package com.veldelia.android;

/**
 * 监听局域网内设备的ip和mac地址回调
 */
public interface ICallBack {
    void onIpCb(String deviceIp);

    void onMacCb(String deviceMac);
}
