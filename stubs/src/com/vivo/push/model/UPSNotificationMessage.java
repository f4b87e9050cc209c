// Stand-in for vivo push (com.vivo.push, not served): a notification message.
package com.vivo.push.model;

public class UPSNotificationMessage {
}
