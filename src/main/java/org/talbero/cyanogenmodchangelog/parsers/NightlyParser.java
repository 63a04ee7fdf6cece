/*
 * Downloads a device's build page, narrows it to the table body and cuts out one text row per
 * nightly build, starting at the row's mirror link. extractDataFromReducedHTML then turns each row
 * into a Nightly. The link becomes the id, the title is cut from the file name and the date comes
 * from the last table cell. Results accumulate in nightlyList, so a second parse on the same
 * instance returns the earlier rows again as well.
 */
package org.talbero.cyanogenmodchangelog.parsers;

import java.io.IOException;
import java.util.ArrayList;

import org.talbero.cyanogenmodchangelog.Util;
import org.talbero.cyanogenmodchangelog.objects.Nightly;

public class NightlyParser {

    String nVersion;
    String nDevice;
    ArrayList<Nightly> nightlyList = new ArrayList<>();

    public NightlyParser(String device, String version) {
        this.nVersion = version;
        this.nDevice = device;
    }

    private void extractDataFromReducedHTML(ArrayList<String> file) {
        Nightly tempNightly = new Nightly();
        tempNightly.setSubTitle("Nightly Build");
        for (String line : file) {
            tempNightly = new Nightly();
            // Takes the text of the last "<td>" cell up to its last colon, passes it through
            // stripSymbols and reads it as a double.
            tempNightly.setDate(Double.parseDouble(Util.StringUtil.stripSymbols(line.substring(line.lastIndexOf("<td>") + 4, line.lastIndexOf(":")))));
            // The row starts with the mirror link, so the id runs from there through ".zip".
            tempNightly.setId(line.substring(0, line.indexOf(".zip") + 4));
            // The title starts after the slash before "lineage" and ends before "-signed", and a
            // row without "-signed" throws StringIndexOutOfBoundsException.
            tempNightly.setTitle(line.substring(line.indexOf("/lineage") + 1, line.indexOf("-signed")));
            tempNightly.setSubTitle("Built: " + line.substring(line.lastIndexOf("<td>") + 4, line.lastIndexOf(":")));
            nightlyList.add(tempNightly);
        }
        for (Nightly n : nightlyList) {
            System.out.println(n.getTitle() + " " + n.getURL() + " " + n.getDate());
        }
    }

    /**
     * Narrows the page to the table body, then takes each row from the mirror URL to its "</tr>";
     * rows without a mirror URL are skipped.
     * Only rows containing "nightly" are kept.
     */
    private ArrayList<String> getNightlies(String html) throws IOException {
        ArrayList<String> file = new ArrayList<>();
        String workingFile = html;
        int end = workingFile.indexOf("</tbody>");
        int start = workingFile.indexOf("<tbody");
        if (end >= 0 && start >= 0) {
            workingFile = workingFile.substring(start, end);
        } else {
            // A page without a table body is treated as a failed fetch and propagates out of
            // parse.
            throw new IOException("No nightly data returned from webserver");
        }
        start = workingFile.indexOf("https://mirrorbits.lineageos.org/full");
        end = workingFile.indexOf("</tr>", start);
        // The loop stops once no further link or closing row tag is found.
        while (start > 0 && end > 0) {
            String tempLine = workingFile.substring(start, end);
            if (tempLine.contains("nightly")) {
                file.add(tempLine);
            }
            // Skips past the row just read plus the five characters of "</tr>", so the next search
            // starts after it.
            workingFile = workingFile.substring(end + 5, workingFile.length());
            start = workingFile.indexOf("https://mirrorbits.lineageos.org/full");
            end = workingFile.indexOf("</tr>", start);
        }
        return file;
    }

    public ArrayList<Nightly> parse() throws IOException {
        extractDataFromReducedHTML(getNightlies(Util.StringUtil.getStringFromURL("https://download.lineageos.org/" + nDevice)));
        return nightlyList;
    }
}
