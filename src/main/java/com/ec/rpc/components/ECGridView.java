package com.ec.rpc.components;

public class ECGridView {
}
