/*
 * Callbacks through which a purchase's outcome reaches the game; Pay picks unlock, firstCharge,
 * fightLose or callBack by package id.
 */
package galnofen.android.cppwrapper;

import android.content.Context;

public interface IPurchase {
	void callBack(Context ctx, String result, String result_json);

	void fightLose(Context ctx, String result, String dna, String orderId);

	void firstCharge(Context ctx, String result, String result_json, String dna);

	void unlock(Context ctx, String role);

	void quitAppCallBack(Context ctx);

	void umengRecordCallBack(Context ctx, String recordId, String stringDesc);
}
