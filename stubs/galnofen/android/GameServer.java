// Stand-in for the game's server: its settings (server.json) and the messages it pushes to the SDK.
package galnofen.android;

import java.util.ArrayList;
import java.util.Scanner;

import galnofen.android.appversioncheck.AppVersionCallback;
import galnofen.android.appversioncheck.NewAppVersion;
import galnofen.android.message.Message;
import galnofen.android.message.TextMessage;
import galnofen.android.message.TextMessageCallback;
import galnofen.android.message.UntypedMessageCallback;
import galnofen.android.takeover.Takeovers;
import galnofen.android.virtualstore.ProductMessage;
import galnofen.android.virtualstore.ProductMessageCallback;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.VirtualStore;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
	private static JSONObject s_config;

	static synchronized JSONObject config(String name) {
		if (s_config == null) {
			try {
				s_config = new JSONObject(new Scanner(GameServer.class.getResourceAsStream("server.json"), "UTF-8").useDelimiter("\\A").next());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return s_config.optJSONObject(name);
	}

	// A message from the server: its "type" says which module it is for.
	public static void push(JSONObject message) {
		String type = message.optString("type");
		if (type.equals("text")) {
			for (TextMessageCallback c : Galnofen.callbacks(TextMessageCallback.class))
				c.onTextMessageReceive(new TextMessage(message));
		} else if (type.equals("product")) {
			ProductPackage pp = VirtualStore.getProductPackage(message.optString("packageId"));
			ProductMessage pm = new ProductMessage(message, pp == null ? new ArrayList<>() : pp.getProductPackageBundles());
			for (ProductMessageCallback c : Galnofen.callbacks(ProductMessageCallback.class))
				c.onProductMessageReceive(pm);
		} else if (type.equals("version")) {
			NewAppVersion version = new NewAppVersion(message.optBoolean("critical"));
			for (AppVersionCallback c : Galnofen.callbacks(AppVersionCallback.class))
				c.onNewAppVersionAvailable(version);
		} else if (type.equals("takeover")) {
			Takeovers.offer(message);
		} else {
			for (UntypedMessageCallback c : Galnofen.callbacks(UntypedMessageCallback.class))
				c.onUntypedMessageReceive(new Message(message));
		}
	}
}
