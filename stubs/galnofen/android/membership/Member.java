// Stand-in for the Galnofen SDK's member: an id on the game server and the identities linked to it.
package galnofen.android.membership;

import java.util.ArrayList;
import java.util.UUID;

public class Member {
	private final String id = UUID.randomUUID().toString();
	final ArrayList<Identity> identities = new ArrayList<Identity>();

	public String getId() {
		return id;
	}

	// Members of this stand-in never expire.
	public long getExpiry() {
		return 0;
	}

	@Override
	public String toString() {
		return "Member " + id + " " + identities;
	}
}
