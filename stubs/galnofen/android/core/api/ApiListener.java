// Stand-in for the Galnofen SDK's API listener.
package galnofen.android.core.api;

import java.util.List;

import galnofen.android.GalnofenException;

public interface ApiListener {
	void apiSuccess(Api api);

	void apiFailed(Api api, List<GalnofenException> errors);
}
