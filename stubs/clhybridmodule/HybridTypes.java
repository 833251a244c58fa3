// Stand-in for the vendor's hybrid bridge module (clhybridmodule): shared enums of the add-device flow.
package clhybridmodule;

public final class HybridTypes {

    private HybridTypes() {
    }

    /** How a device is being added, i.e. which push message ends the wait. */
    public enum XmppType {
        AddByScan, AddByRadio, AddByWire, AddById, IotDeviceOperation
    }
}
