// Stand-in for the Galnofen SDK's text message.
package galnofen.android.message;

import org.json.JSONObject;

public class TextMessage extends Message {
	public TextMessage(JSONObject json) {
		super(json);
	}
}
