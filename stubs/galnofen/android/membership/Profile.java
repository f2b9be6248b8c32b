// Stand-in for the Galnofen SDK's member profile.
package galnofen.android.membership;

public class Profile {
}
