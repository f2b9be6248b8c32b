// Stand-in for the Galnofen SDK's callback for messages of no known type.
package galnofen.android.message;

public interface UntypedMessageCallback {
	void onUntypedMessageReceive(Message message);
}
