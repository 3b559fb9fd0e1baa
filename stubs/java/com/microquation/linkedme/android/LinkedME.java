// Stand-in for the LinkedME deep-link SDK (not served here): keeps the "open the link at once" flag; resolves no links
// (a run starts MiddleActivity with extra "lmLinkProperties" itself).
package com.microquation.linkedme.android;

public class LinkedME {
    private static final LinkedME INSTANCE = new LinkedME();
    public volatile boolean immediate;

    public static LinkedME getInstance() {
        return INSTANCE;
    }

    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }
}
