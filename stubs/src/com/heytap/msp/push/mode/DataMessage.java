// Stand-in for OPPO HeyTap push (com.heytap.msp.push, not served): a data message.
package com.heytap.msp.push.mode;

public class DataMessage {
}
