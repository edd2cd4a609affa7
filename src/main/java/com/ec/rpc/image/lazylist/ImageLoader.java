package com.ec.rpc.image.lazylist;

public class ImageLoader {
}
