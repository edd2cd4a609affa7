/*
 * Resolves an error code to display text in three steps: a translation looked up by the code's
 * key, then the resource string stored by initializer(), then a generated "Error <code>". Both
 * maps are static and concurrent, so every instance's initializer() writes the same table and
 * getByCode works without an instance.
 */
package com.ec.zizera.exceptions;

import android.content.Context;

import com.ec.zizera.R;
import com.ec.zizera.internal.ResourceLoader;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The message shown for an error code. initializer() fills the messages from the app's string
 * resources; the translated "dialogue.*" texts of the current locale take their place when
 * present.
 */
public class ZErrorMessages {

	private static final ConcurrentHashMap<Integer, String> messages = new ConcurrentHashMap<>();
	private static final ConcurrentHashMap<Integer, String> translationKeys = new ConcurrentHashMap<>();

	static {
		translationKeys.put(ERRORCODE.NO_NETWORK.getCode(), "dialogue.NO_INTERNET");
		translationKeys.put(ERRORCODE.UNKNOWN_ERROR.getCode(), "dialogue.ZIZERA_UNKNOWN_ERROR");
		translationKeys.put(ERRORCODE.DEFAULT_ERROR.getCode(), "dialogue.ZIZERA_UNKNOWN_ERROR");
	}

	private final Context mContext;

	public ZErrorMessages(Context context) {
		this.mContext = context;
	}

	public void initializer() {
		String unknown = mContext.getString(R.string.dialogue_ZIZERA_UNKNOWN_ERROR);
		messages.put(ERRORCODE.NO_NETWORK.getCode(), mContext.getString(R.string.dialogue_NO_INTERNET));
		messages.put(ERRORCODE.UNKNOWN_ERROR.getCode(), unknown);
		messages.put(ERRORCODE.DEFAULT_ERROR.getCode(), unknown);
	}

	public static String getByCode(int code) {
		// Trace for 404: it has no key, so the unknown-error key is looked up. Without a
		// translation, messages has no entry for 404, so the UNKNOWN_ERROR text is used, or "Error
		// 404" if initializer() has not run.
		String key = translationKeys.get(code);
		if (key == null)
			key = "dialogue.ZIZERA_UNKNOWN_ERROR";
		String message = null;
		try {
			message = ResourceLoader.getString(key);
		} catch (Exception e) {
			// no translations loaded yet
		}
		if (message == null || message.length() == 0 || message.equals(key)) {
			message = messages.get(code);
			if (message == null)
				message = messages.get(ERRORCODE.UNKNOWN_ERROR.getCode());
		}
		return message != null ? message : "Error " + code;
	}
}
