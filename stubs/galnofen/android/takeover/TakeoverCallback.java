// Stand-in for the Galnofen SDK's takeover callback.
package galnofen.android.takeover;

import galnofen.android.takeover.exception.TakeoverException;

public interface TakeoverCallback {
	void onTakeoverRequestStart(TakeoverEvent event);

	void onTakeoverRequestEnd(TakeoverEvent event);

	void onTakeoverLoad(TakeoverEvent event, TakeoverResponse response);

	void onTakeoverFail(TakeoverEvent event, TakeoverException exception);

	void onTakeoverDismiss(TakeoverEvent event);
}
