// Stand-in for the Galnofen SDK's loaded takeover: its built-in view is a dialog with the takeover's text.
package galnofen.android.takeover;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import galnofen.android.Galnofen;

public class TakeoverResponse {
	private final Activity activity;
	private final TakeoverEvent event;
	private final String text;

	TakeoverResponse(Activity activity, TakeoverEvent event, String text) {
		this.activity = activity;
		this.event = event;
		this.text = text;
	}

	public void showBuiltInView() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setMessage(text).setPositiveButton("Close", null)
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								for (TakeoverCallback c : Galnofen.callbacks(TakeoverCallback.class))
									c.onTakeoverDismiss(event);
							}
						}).show();
			}
		});
	}
}
