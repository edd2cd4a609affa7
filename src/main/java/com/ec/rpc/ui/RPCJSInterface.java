package com.ec.rpc.ui;

public interface RPCJSInterface {

    public String RPCJSInterfaceName = "RPCJSInterface";

    /**
     *
     * @param providerId provider id
     * @param actionName action or method to be invoked
     * @param argsString json array and wrapped as string. this will later get converted back to json  array object
     */
    public void nativeInvoke(String providerId, String actionName, String argsString);

    public void nativeInvoke(String providerId, String actionName, String argsString, String callbackId);
    public void performAction(String providerId, String actionName, String argsString);
}
