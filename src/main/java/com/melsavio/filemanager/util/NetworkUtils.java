/*
 * Reports connectivity state and local IP addresses from Android's connectivity, Wi-Fi and
 * telephony services. getNetworkType reduces the state to one code: 0 for a null context or an
 * unrecognised mobile type, 99 when nothing is connected, 1 for Wi-Fi, and 2, 3 or 4 for three
 * groups of telephony types; isFastNetwork is built on it. getIpAddress prefers the Wi-Fi address
 * when Wi-Fi is connected and enabled, and otherwise scans the network interfaces.
 */
package com.melsavio.filemanager.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtils {
    public NetworkUtils() {
    }

    /**
     * Returns true as soon as any network reported by the manager is connected; false when the
     * service or its list is unavailable.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] nis = connectivityManager.getAllNetworkInfo();
            if (nis != null) {
                for (NetworkInfo ni : nis) {
                    if (ni.isConnected()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Only codes 2, 3, 4 and 99 count as slow, so Wi-Fi (1) and the unknown code 0 count as fast,
     * including when the context is null.
     */
    public static boolean isFastNetwork(Context context) {
        int networkType = getNetworkType(context);
        switch(networkType) {
            case 2:
            case 3:
            case 4:
            case 99:
                return false;
            default:
                return true;
        }
    }

    /**
     * Type 1 is the platform's TYPE_WIFI; an exception from the lookup is swallowed and reads as
     * not connected.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;

        try {
            info = connectivityManager.getNetworkInfo(1);
        } catch (Exception e) {

        }

        return info != null ? info.isConnected() : false;
    }

    public static byte getNetworkType(Context context) {
        if (context == null) {
            return 0;
        } else if (!isNetworkConnected(context)) {
            return 99;
        } else {
            if (isWifiConnected(context)) {
                return 1;
            } else {
                TelephonyManager manager = (TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                int networkTpe = 0;
                if (manager != null) {
                    int netType = manager.getNetworkType();
                    // Telephony types are grouped into three buckets, returned as 2, 3 and 4; any
                    // type not listed, including the unknown type 0, returns 0.
                    switch(netType) {
                        case 1:
                        case 2:
                        case 4:
                        case 7:
                        case 11:
                        case 16:
                            networkTpe = 2;
                            break;
                        default:
                            networkTpe = 0;
                            break;
                        case 3:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                        case 10:
                        case 12:
                        case 14:
                        case 15:
                            networkTpe = 3;
                            break;
                        case 13:
                            networkTpe = 4;
                    }
                }

                return (byte)networkTpe;
            }
        }
    }

    /**
     * Walks every interface's addresses and at once returns the first non-loopback IPv4 address
     * that starts with 192.; otherwise it returns the last such IPv4 address seen, or null when
     * there is none or the interfaces cannot be listed.
     */
    public static String getLocalIpAddress() {
        String ipaddress = null;

        try {
            Enumeration en = NetworkInterface.getNetworkInterfaces();

            nextInterface:
            while(en.hasMoreElements()) {
                NetworkInterface intf = (NetworkInterface)en.nextElement();
                Enumeration enumIpAddr = intf.getInetAddresses();

                while(true) {
                    while(true) {
                        if (!enumIpAddr.hasMoreElements()) {
                            // The labelled continue leaves both inner loops and moves to the next
                            // interface once this one's addresses are exhausted.
                            continue nextInterface;
                        }

                        InetAddress inetAddress = (InetAddress)enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            ipaddress = inetAddress.getHostAddress().toString();
                            if (ipaddress.startsWith("192.")) {
                                return ipaddress;
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            ipaddress = null;
        }

        return ipaddress;
    }

    /**
     * WifiInfo packs the address with the first octet in the low byte, so 0x0100A8C0 reads as
     * 192.168.0.1.
     */
    public static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        } else {
            int ipAddress = wifiInfo.getIpAddress();
            String ip = (ipAddress & 255) + "." + (ipAddress >> 8 & 255) + "." + (ipAddress >> 16 & 255) + "." + (ipAddress >> 24 & 255);
            return ip;
        }
    }

    /**
     * The Wi-Fi address is used only if it passes isValidIpv4; if it fails, or Wi-Fi is off or
     * disconnected, the interface scan decides.
     */
    public static String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        String ip = null;
        if (isWifiConnected(context) && wifiManager.isWifiEnabled()) {
            ip = getWifiIpAddress(context);
            if (!isValidIpv4(ip)) {
                ip = getLocalIpAddress();
            }
        } else {
            ip = getLocalIpAddress();
        }

        return ip;
    }

    public static boolean isValidIpv4(String ip) {
        if (!TextUtils.isEmpty(ip) && ip.split("\\.").length == 4) {
            String[] parts = ip.split("\\.");
            int length = parts.length;

            for(int i = 0; i < length; ++i) {
                String str = parts[i];
                if (Integer.parseInt(str) < 0 || Integer.parseInt(str) > 255) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }
}
