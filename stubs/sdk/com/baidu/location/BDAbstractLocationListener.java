// Stand-in for the Baidu location SDK's abstract listener (here it implements the listener interface, so one register method takes both).
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
}
