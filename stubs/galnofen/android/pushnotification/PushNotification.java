// Stand-in for the Galnofen SDK's push notifications: this device never registers with Google's push service.
package galnofen.android.pushnotification;

public class PushNotification {
	public static String getRegistrationId() {
		return "";
	}
}
