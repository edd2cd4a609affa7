package com.ec.rpc.widget.popup;

public class QuickActionView {
}
