// Stand-in for the Galnofen SDK's membership callback.
package galnofen.android.membership;

import java.util.ArrayList;

import galnofen.android.membership.exception.MembershipException;

import org.json.JSONObject;

public interface MembershipCallback {
	void onMemberCreate(Member member, ArrayList<Identity> identities, JSONObject cargo, MembershipException exception);

	void onMemberExpire(Member member);

	void onMemberFind(Member member, ArrayList<Identity> identities, JSONObject cargo, MembershipException exception);

	void onMemberLink(Member member, ArrayList<Identity> identities, JSONObject cargo, MembershipException exception);

	void onMemberUnlink(Member member, ArrayList<Identity> identities, JSONObject cargo, MembershipException exception);

	void onProfileFind(Profile profile, JSONObject cargo, MembershipException exception);

	void onProfileUpdate(Profile profile, JSONObject cargo, MembershipException exception);
}
