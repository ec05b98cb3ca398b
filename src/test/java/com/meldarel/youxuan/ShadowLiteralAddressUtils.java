/*
 * Replaces libcore's numeric-address check under Robolectric on API 29 and up. Only dotted digits
 * or colon forms are resolved to an InetAddress; any other name yields null, as on a phone.
 */
package com.meldarel.youxuan;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * On a phone, libcore's InetAddressUtils takes only literal IP addresses for numeric ones; Robolectric's
 * own shadow resolves any name, so "localhost" (the host of the OSS stand-in's endpoint) passed for an IP
 * and the OSS SDK sent its uploads with a null Host header. Named in robolectric.properties.
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false, minSdk = 29)
public class ShadowLiteralAddressUtils {

    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        // The first pattern takes digits and dots, such as 127.0.0.1. The second needs at least
        // one colon, so "localhost" fails both and returns null before any lookup.
        if (address == null || !(address.matches("[0-9.]+") || address.matches("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*"))) return null;
        try {
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
