// Stand-in for the Galnofen SDK's new app version notice.
package galnofen.android.appversioncheck;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class NewAppVersion {
	private final boolean critical;

	public NewAppVersion(boolean critical) {
		this.critical = critical;
	}

	public boolean isCriticalUpdate() {
		return critical;
	}

	public void gotoAppStore(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
