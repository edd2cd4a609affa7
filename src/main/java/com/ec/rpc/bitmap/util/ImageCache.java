package com.ec.rpc.bitmap.util;

public class ImageCache {
}
