/*
 * Fetches the change list for one version and device as JSON text and turns it into Change
 * objects. Entries whose subject contains "translation" are skipped. The text is split by hand
 * rather than parsed as one array, so each object must be flat, with no nested braces.
 */
package org.talbero.cyanogenmodchangelog.parsers;

import java.util.ArrayList;

import org.json.JSONObject;
import org.talbero.cyanogenmodchangelog.Util;
import org.talbero.cyanogenmodchangelog.objects.Change;

public class ChangeParser {
    private String version;
    private String deviceName;

    public ChangeParser(String version, String devicename) {
        this.version = version;
        this.deviceName = devicename;
    }

    public ArrayList<Change> parse() throws Exception {
        return getChangelogFromJSON();
    }

    private ArrayList<Change> getChangelogFromJSON() throws Exception {
        ArrayList<Change> changelog = new ArrayList<>();
        String jsonTxt = Util.StringUtil.getStringFromURL("https://api.logviewer.example/changes/" + version + "/" + deviceName);
        // Removes every square bracket, including any inside string values, so only the
        // comma-separated objects remain.
        jsonTxt = jsonTxt.replace("[", "").replace("]", "");
        // An empty array leaves no object, and indexOf returns -1 at once.
        int i = jsonTxt.indexOf("{\"");
        while (i != -1) {
            // Cut out one flat JSON object at a time from the unwrapped array text
            String nChange = jsonTxt.substring(i, jsonTxt.indexOf("\"}", i) + 2);
            JSONObject change = new JSONObject(nChange);
            if (!change.getString("subject").contains("translation")) {
                Change item = new Change();
                item.setTitle(change.getString("subject").replaceAll("&amp;", "&"));
                item.setSubTitle(change.getString("project"));
                item.setId(change.getString("id"));
                // Keeps last_updated up to its last colon, passes that through stripSymbols and
                // parses the rest as a double for sorting.
                item.setDate(Double.parseDouble(Util.StringUtil.stripSymbols(change.getString("last_updated").substring(0, change.getString("last_updated").lastIndexOf(":")))));
                changelog.add(item);
            }
            // Searches from i + 1 so the object just read is not found again.
            i = jsonTxt.indexOf("{\"", i + 1);
        }
        return changelog;
    }
}
