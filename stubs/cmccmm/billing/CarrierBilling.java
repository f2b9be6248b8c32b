// Billing stand-in for China Mobile MM carrier billing: every order comes back unpaid unless a test sets it to pay.
package cmccmm.billing;

import android.content.Context;
import android.os.Handler;

public class CarrierBilling {
	public interface OrderListener {
		void onOrderResult(boolean paid, String orderId);
	}

	private static boolean paysForTest = false;
	private static int orders = 0;
	private final Handler handler;

	public CarrierBilling(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	/** For tests only. */
	public static void setPaysForTest(boolean pays) {
		paysForTest = pays;
	}

	public void order(String payCode, final OrderListener listener) {
		final String orderId = payCode + "-" + (++orders);
		final boolean paid = paysForTest;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onOrderResult(paid, orderId);
			}
		});
	}
}
