// Stand-in for the JPush SDK (not served here): a custom (in-app) message, its extras as a JSON string.
package cn.jpush.android.api;

import java.io.Serializable;

public class CustomMessage implements Serializable {
    public String extra;
}
