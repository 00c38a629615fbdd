package com.minovex.push.notification;

/**
 * The data of one push handed to an IDisplayPush; each push type has its own data class.
 */
public interface IDisplayPushData {
}
