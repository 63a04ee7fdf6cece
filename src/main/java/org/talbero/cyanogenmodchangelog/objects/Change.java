/*
 * A changelog entry whose link is a fixed web address followed by its id.
 */
package org.talbero.cyanogenmodchangelog.objects;

public class Change extends LogObject {
    @Override
    public String getURL() {
        return "http://review.cyanogenmod.org/#/c/" + getId();
    }
}
