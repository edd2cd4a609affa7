package com.ec.rpc.component;

public class PageModel {
}
