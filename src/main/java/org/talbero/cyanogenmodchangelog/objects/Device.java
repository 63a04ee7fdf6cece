package org.talbero.cyanogenmodchangelog.objects;

/**
 * A saved device: its codename and the LineageOS version it runs.
 */
public class Device {
    private String name;
    private String version;

    /**
     * There are no setters, so changing a device means replacing it with a new one.
     */
    public Device(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
