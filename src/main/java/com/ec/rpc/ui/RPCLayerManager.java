/*
 * Stores the ViewGroup passed to the constructor; it has no other members.
 */
package com.ec.rpc.ui;

import android.view.ViewGroup;

public class RPCLayerManager {

    ViewGroup viewGroup;

    public RPCLayerManager(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }
}
