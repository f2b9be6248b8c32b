package galnofen.android.cppwrapper;

/**
 * Marks the activity that hosts the Galnofen wrapper.
 */
public interface IGalnofenWrapperHost {
}
