// Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk, not served): a push message as handed to the
// notification-click screen in its intent, with its extra key/value pairs.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private final HashMap<String, String> extra = new HashMap<>();

    public Map<String, String> getExtra() {
        return extra;
    }
}
