// Stand-in for the Parse SDK's ParseInstallation, written from the app's calls: there is no server
// to save to, so saving only marks the one installation as saved.
package com.parse;

public class ParseInstallation {

    private static final ParseInstallation CURRENT = new ParseInstallation();

    private boolean saved;

    public static ParseInstallation getCurrentInstallation() {
        return CURRENT;
    }

    public void saveInBackground() {
        saved = true;
    }
}
