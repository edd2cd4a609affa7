package com.ec.rpc.controller;

import android.content.Context;

import com.ec.rpc.Protocol;
import com.ec.rpc.ui.RPCJsHandler;
import com.ec.rpc.ui.RPCWebInterface;
import com.ec.rpc.ui.RPCWebView;

import java.util.Set;

@Deprecated
public class ProtocolParser {
    private RPCJsHandler mJh;
    private Context mContext;
    private Protocol mProto;
    private RPCWebInterface mRpcInter;
    private Class<?> mClass;
    private RPCWebView mRwv;

    public ProtocolParser(Context cxt) {
        mContext = cxt;
    }

    public ProtocolParser(Context cxt, RPCWebView web, Class<?> c) {
        mContext = cxt;
        // The context must implement RPCWebInterface; otherwise this cast throws
        // ClassCastException.
        mRpcInter = (RPCWebInterface) cxt;
        mClass = c;
        mRwv = web;
    }

    public void start(String portocol) {
        if (!isValidProtocol(portocol))
            return;
        // Each start call replaces the previously parsed protocol.
        mProto = new Protocol(portocol);
        if (mProto.getMethod().equals("load_page")) {
            loadPage();
        } else if (mProto.getMethod().equals("getAssetsBasePath")) {
            Set<String> keys = mProto.getQueryParams().keySet();
            for (String key : keys) {

            }
        }
    }

    private void loadPage() {

    }

    private boolean isValidProtocol(String portocol) {

        if (portocol.startsWith("rpc://")) {
            return true;
        }
        return false;
    }
}
