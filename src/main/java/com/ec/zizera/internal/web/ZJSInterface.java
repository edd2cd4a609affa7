/*
 * Declares the calls page script can make into named native providers, plus a constant holding an
 * interface name.
 */
package com.ec.zizera.internal.web;

public interface ZJSInterface {
    public static final  String ZizeraJSInterfaceName = "zizeraJSInterface";

    void performAction(String pProvider, String pMethod , String pArgs);
    void nativeInvoke(String pProvider,String pMethod , String pArgs);
    void nativeInvoke(String pProvider, String pMethod , String pArgs , String pFunctionName);
}
