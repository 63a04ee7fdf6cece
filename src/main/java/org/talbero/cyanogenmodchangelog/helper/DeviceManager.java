/*
 * Keeps the user's devices and the index of the default device in static fields, backed by the
 * default SharedPreferences. The device list is stored there as a JSON array of name/version
 * objects. init must run first, because it sets the preferences field that every save and
 * setDefaultDevice call uses, and it loads the list. Each add or remove writes the list back at
 * once through saveDevices. The marker string "E" stands for a store with no devices.
 */
package org.talbero.cyanogenmodchangelog.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.talbero.cyanogenmodchangelog.objects.Device;

public class DeviceManager {
    /**
     * Return codes of init. OK means the stored list parsed. FIRST_TIME means no list is stored.
     * ERROR means the stored text failed to parse and the store was reset.
     */
    public static final int INIT_OK = 0;
    public static final int INIT_FIRST_TIME = 1;
    public static final int INIT_ERROR = 2;
    private static final String DEVICE_STORE_KEY = "DEVICE_STORE_KEY";
    private static final String DEVICE_INDEX_KEY = "DEVICE_INDEX_KEY";
    private static ArrayList<Device> devices = new ArrayList<>();
    private static int defaultDevice = -1;
    private static SharedPreferences preferences;

    public static int init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceStore = preferences.getString(DEVICE_STORE_KEY, "E");
        defaultDevice = preferences.getInt(DEVICE_INDEX_KEY, -1);
        // "E" is both the default for a missing key and what resetDataStore writes, so a reset
        // store also reports INIT_FIRST_TIME on the next start.
        if (deviceStore.equals("E")) {
            return INIT_FIRST_TIME;
        } else {
            try {
                devices = createDevicesFromJSON(new JSONArray(deviceStore));
                return INIT_OK;
            } catch (JSONException e) {
                e.printStackTrace();
                // The in-memory list keeps whatever it held before, and the stored text is
                // replaced by the marker.
                resetDataStore();
                return INIT_ERROR;
            }
        }
    }

    /**
     * Repairs a default that is out of range before returning it. With 3 devices and a stored
     * index of 5, or an index of -1, it saves 0 and recurses once to return 0. With no devices it
     * returns -1 and leaves the stored index alone.
     */
    public static int getDefaultDevice() {
        if (devices.size() < 1) return -1;
        else if (defaultDevice >= devices.size()) {
            setDefaultDevice(0);
            return getDefaultDevice();
        } else if (defaultDevice == -1 && devices.size() > 0) {
            setDefaultDevice(0);
            return getDefaultDevice();
        } else {
            return defaultDevice;
        }
    }

    /**
     * There is no range check here; getDefaultDevice corrects bad values later, and apply saves
     * asynchronously.
     */
    public static void setDefaultDevice(int index) {
        defaultDevice = index;
        preferences.edit().putInt(DEVICE_INDEX_KEY, index).apply();
    }

    /**
     * Returns the field itself, so edits made through it are not stored until the next add or
     * remove calls saveDevices.
     */
    public static ArrayList<Device> getDevices() {
        return devices;
    }

    public static void addDevice(Device device) throws JSONException {
        devices.add(device);
        saveDevices();
    }

    private static void saveDevices() throws JSONException {
        preferences.edit().putString(DEVICE_STORE_KEY, createJSONFromDevices().toString()).apply();
        // When the last device is gone, the empty array just written is replaced by the marker, so
        // the next init reports a first run.
        if (devices.size() < 1) resetDataStore();
    }

    public static void removeDevice(int device) throws JSONException {
        // Removing the default device moves the default to index 0 before the list shifts; removing
        // one before it moves the default down with its device.
        if (device == defaultDevice) setDefaultDevice(0);
        else if (device < defaultDevice) setDefaultDevice(defaultDevice - 1);
        // Removes by position, since device is an int index.
        devices.remove(device);
        saveDevices();
    }

    private static JSONArray createJSONFromDevices() throws JSONException {
        JSONArray array = new JSONArray();
        for (Device d : devices) {
            JSONObject jObj = new JSONObject();
            jObj.put("name", d.getName());
            jObj.put("version", d.getVersion());
            array.put(jObj);
        }
        return array;
    }

    /**
     * Each element needs string fields "name" and "version", and a missing one throws
     * JSONException, which init turns into INIT_ERROR.
     */
    private static ArrayList<Device> createDevicesFromJSON(JSONArray array) throws JSONException {
        ArrayList<Device> jDevices = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jObj = array.getJSONObject(i);
            Device jDevice = new Device(jObj.getString("name"), jObj.getString("version"));
            jDevices.add(jDevice);
        }
        return jDevices;

    }

    private static void resetDataStore() {
        preferences.edit().putString(DEVICE_STORE_KEY, "E").apply();
    }
}
