// Stand-in for the Galnofen SDK's context: the ids of this device.
package galnofen.android.core;

public class GalnofenContext {
	private final DeviceId deviceId = new DeviceId();

	public DeviceId getDeviceId() {
		return deviceId;
	}
}
