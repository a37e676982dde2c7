/*
 * Compile-only stand-in for the device's charger HAL interface (vendor.sharp.hardware.charger).
 * The device provides the real one; here no such service exists, so the app's own fallback
 * (the system property) runs.
 */
package vendor.sharp.hardware.charger;

public interface ICharger {
    String DESCRIPTOR = "vendor.sharp.hardware.charger.ICharger";

    void setEnable(boolean enable);
}
