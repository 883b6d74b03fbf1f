/*
 * Small static helpers: parsing key=value text into Properties, null and blank string checks,
 * finding a local IPv4 address, and JSON decoding through one shared Gson.
 */
package com.taobao.mqtrace.utils;

import java.io.IOException;
import java.io.StringReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

import com.google.gson.Gson;

public class MixUtils {
    private static final Gson gson = new Gson();

    /**
     * key=value 形式的多行文本转为Properties
     */
    public static Properties string2Properties(String str) {
        Properties props = new Properties();
        try {
            // A null str makes StringReader throw NullPointerException, which the catch does not
            // take; an IOException is swallowed and leaves whatever was loaded so far.
            props.load(new StringReader(str));
        } catch (IOException e) {
        }
        return props;
    }

    public static String replaceNull(String str) {
        return str == null ? "" : str;
    }

    public static boolean isBlank(String str) {
        // True for null, empty or whitespace-only text.
        return StringUtils.isBlank(str);
    }

    /**
     * 本机第一个非回环的IPv4地址，没有则为127.0.0.1
     */
    public static String getLocalAddress() {
        try {
            // Returns the first match in the order the platform lists interfaces and their
            // addresses, so on a host with several the choice follows that order.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
        }
        return "127.0.0.1";
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // Gson returns null for null json; one Gson instance can be shared across threads.
        return gson.fromJson(json, clazz);
    }
}
