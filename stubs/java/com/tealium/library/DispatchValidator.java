// Stand-in for the Tealium library (com.tealium:library is not on Maven Central): a check asked before each dispatch is sent.
package com.tealium.library;

import com.tealium.internal.data.Dispatch;

public abstract class DispatchValidator {

	/** True drops the dispatch: it is not sent (recorded). */
	protected abstract boolean shouldDrop(Dispatch dispatch);
}
