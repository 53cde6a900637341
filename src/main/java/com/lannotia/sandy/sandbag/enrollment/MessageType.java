/*
 * Three message kinds: ENROLL, CONNECT and ENROLLNCONNECT.
 */
package com.lannotia.sandy.sandbag.enrollment;

public enum MessageType {
    ENROLL,
    CONNECT,
    ENROLLNCONNECT
}
