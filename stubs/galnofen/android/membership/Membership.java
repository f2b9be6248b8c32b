// Stand-in for the Galnofen SDK's membership: the game server's members, found by id or by a linked identity.
package galnofen.android.membership;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import galnofen.android.Galnofen;
import galnofen.android.membership.exception.MembershipException;

import org.json.JSONObject;

public class Membership {
	private static final int CREATE = 0, FIND = 1, LINK = 2, UNLINK = 3;
	private static final Map<String, Member> s_members = new HashMap<String, Member>();
	private static Member s_current;

	private static void answer(int kind, Member m, JSONObject cargo, String error) {
		MembershipException e = error == null ? null : new MembershipException(error);
		if (e != null)
			m = null;
		ArrayList<Identity> ids = m == null ? null : new ArrayList<Identity>(m.identities);
		for (MembershipCallback c : Galnofen.callbacks(MembershipCallback.class)) {
			if (kind == CREATE)
				c.onMemberCreate(m, ids, cargo, e);
			else if (kind == FIND)
				c.onMemberFind(m, ids, cargo, e);
			else if (kind == LINK)
				c.onMemberLink(m, ids, cargo, e);
			else
				c.onMemberUnlink(m, ids, cargo, e);
		}
	}

	private static synchronized Member newMember(Identity identity) {
		Member m = new Member();
		if (identity != null)
			m.identities.add(identity);
		s_members.put(m.getId(), m);
		return m;
	}

	private static synchronized Member holder(Identity identity) {
		for (Member m : s_members.values())
			if (m.identities.contains(identity))
				return m;
		return null;
	}

	public static void create(JSONObject cargo) {
		answer(CREATE, newMember(null), cargo, null);
	}

	public static void find(String memberId, JSONObject cargo) {
		Member m;
		synchronized (Membership.class) {
			m = s_members.get(memberId);
		}
		answer(FIND, m, cargo, m == null ? "No member " + memberId : null);
	}

	public static void find(Identity identity, JSONObject cargo) {
		Member m = holder(identity);
		answer(FIND, m, cargo, m == null ? "No member with identity " + identity : null);
	}

	public static void findOrCreate(Identity identity, JSONObject cargo) {
		Member m = holder(identity);
		if (m != null)
			answer(FIND, m, cargo, null);
		else
			answer(CREATE, newMember(identity), cargo, null);
	}

	public static void link(Member member, Identity identity, JSONObject cargo) {
		String error = null;
		synchronized (Membership.class) {
			Member holder = holder(identity);
			if (member == null || !s_members.containsKey(member.getId()))
				error = "No member to link " + identity + " to";
			else if (holder != null && holder != member)
				error = identity + " is linked to member " + holder.getId();
			else if (holder == null)
				member.identities.add(identity);
		}
		answer(LINK, member, cargo, error);
	}

	public static void unlink(Member member, Identity identity, JSONObject cargo) {
		String error = null;
		synchronized (Membership.class) {
			if (member == null || !member.identities.remove(identity))
				error = identity + " is not linked to " + member;
		}
		answer(UNLINK, member, cargo, error);
	}

	public static synchronized Member getCurrentMember() {
		return s_current;
	}

	public static synchronized boolean setCurrentMember(Member member) {
		if (!s_members.containsKey(member.getId()))
			return false;
		s_current = member;
		return true;
	}

	public static synchronized void unsetCurrentMember() {
		s_current = null;
	}
}
