// Stand-in for the Galnofen SDK's push message.
package galnofen.android.pushnotification;

public class PushMessage {
}
