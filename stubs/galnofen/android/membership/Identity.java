// Stand-in for the Galnofen SDK's identity: an id at a sign-in provider.
package galnofen.android.membership;

public class Identity {
	public enum Provider { GooglePlus, Facebook, SinaWeibo, TinyId }

	private final String id;
	private final String provider;

	public Identity(String id, Provider provider) {
		this(id, provider.name().toLowerCase());
	}

	public Identity(String id, String provider) {
		this.id = id;
		this.provider = provider;
	}

	public String getId() {
		return id;
	}

	public String getProvider() {
		return provider;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Identity && ((Identity) o).id.equals(id) && ((Identity) o).provider.equals(provider);
	}

	@Override
	public int hashCode() {
		return id.hashCode() * 31 + provider.hashCode();
	}

	@Override
	public String toString() {
		return provider + ":" + id;
	}
}
