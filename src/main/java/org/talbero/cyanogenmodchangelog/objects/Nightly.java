/*
 * A nightly build whose id already holds its download address, so getURL returns the id.
 */
package org.talbero.cyanogenmodchangelog.objects;

public class Nightly extends LogObject {

    @Override
    public String getURL() {
        return getId();
    }
}
