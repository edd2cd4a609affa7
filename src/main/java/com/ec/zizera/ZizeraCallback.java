/*
 * Async result contract: success data, or an error code plus message.
 */
package com.ec.zizera;

import android.support.annotation.NonNull;

public interface ZizeraCallback {
    void onSuccess(@NonNull Object data);

    void onError(int errorCode, String errorMessage);
}
