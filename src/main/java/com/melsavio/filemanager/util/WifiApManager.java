/*
 * Wraps WifiManager to read the current Wi-Fi connection and DHCP details and to control the Wi-Fi
 * hotspot. A single lazily created instance keeps the connection info, the DHCP info and the Wi-Fi
 * NetworkInfo taken from the context that first created it; refresh reads the first two again.
 * Hotspot state, configuration and enabling go through methods found by name through reflection.
 * Their failures are swallowed or logged, so callers get a default value instead of an exception.
 */
package com.melsavio.filemanager.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class WifiApManager {

	public WifiManager wifiManager;
	private WifiInfo connectionInfo;
	private DhcpInfo dhcpInfo;
	private static WifiApManager instance = null;
	private NetworkInfo networkInfo;

	private WifiApManager(Context context) {
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		dhcpInfo = wifiManager.getDhcpInfo();
		connectionInfo = wifiManager.getConnectionInfo();
		networkInfo = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	}

	public void refresh() {
		connectionInfo = wifiManager.getConnectionInfo();
		dhcpInfo = wifiManager.getDhcpInfo();
	}

	/**
	 * Created lazily without locking; later calls ignore their context argument.
	 */
	public static WifiApManager getInstance(Context context) {
		if (instance == null) {
			instance = new WifiApManager(context);
		}
		return instance;
	}

	private WifiConfiguration findConfiguredNetwork(String ssid) {
		List<WifiConfiguration> configuredNetworks = wifiManager
				.getConfiguredNetworks();
		if (configuredNetworks != null) {
			for (WifiConfiguration cfg : configuredNetworks) {
				// Configured SSIDs are stored inside double quotes, so the plain name is quoted
				// before comparing. The first match is returned.
				if (cfg.SSID.equals("\"" + ssid + "\"")) {
					return cfg;
				}
			}

		}
		return null;
	}

	/**
	 * 获取wifi热点状态
	 */
	public boolean isWifiApEnabled() {
		try {
			Method method = wifiManager.getClass().getMethod("getWifiApState");
			int state = (Integer) method.invoke(wifiManager);
			// Only states 3 and 13 count as enabled; a failed reflective call returns false.
			return ((3 == state) || (13 == state));
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * wifi处于连接状态
	 */
	public boolean isWifiConnected() {
		// Reads the NetworkInfo taken in the constructor; refresh does not replace it.
		return networkInfo.isConnected();
	}

	/**
	 * 使用wifi
	 */
	public void enableWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * 禁用wifi
	 */
	public void disableWifi() {
		wifiManager.setWifiEnabled(false);
	}

	/**
	 * 移除wifi连接
	 * 
	 * @param networkId
	 */
	public void removeNetwork(int networkId) {
		if (wifiManager != null) {
			wifiManager.removeNetwork(networkId);
		}
	}

	/**
	 * 获取当前wifi热点的设置,并以关闭状态应用
	 */
	public void loadWifiApConfig() {
		try {
			Method method = wifiManager.getClass().getDeclaredMethod(
					"getWifiApConfiguration");
			if (method != null) {
				Object obj = method.invoke(wifiManager);
				if (null == obj)
					return;
				// The stored hotspot configuration is applied again with enabled set to false. A
				// null configuration stops here without a call.
				setWifiApEnabled((WifiConfiguration) obj, false);
			}

		} catch (Exception e) {
			ErrorHandler.logException(e);
		}
	}

	/**
	 * 设置wifi热点属性
	 * 
	 * @param cfg
	 * @param enabled
	 */
	public void setWifiApEnabled(WifiConfiguration cfg, boolean enabled) {
		try {
			Method method = wifiManager.getClass().getMethod(
					"setWifiApEnabled",
					new Class[] { WifiConfiguration.class, Boolean.TYPE });
			method.setAccessible(true);
			method.invoke(wifiManager, new Object[] { cfg,
					Boolean.valueOf(enabled) });
		} catch (Exception e) {
			ErrorHandler.logException(e);
		}
	}

	/**
	 * 创建wifi热点配置
	 * 
	 * @param ssid
	 * @param absolute
	 * @return
	 */
	public WifiConfiguration createWifiApConfig(String ssid, boolean absolute) {
		WifiConfiguration wc = new WifiConfiguration();
		wc.allowedAuthAlgorithms.clear();
		wc.allowedGroupCiphers.clear();
		wc.allowedKeyManagement.clear();
		wc.allowedPairwiseCiphers.clear();
		wc.allowedProtocols.clear();

		// With absolute set, the SSID is used exactly as given. Otherwise any saved network with
		// the same name is removed first, and the name is quoted to match the form
		// findConfiguredNetwork compares against. Both paths build an open network with key
		// management NONE and WEP key index 0.
		if (absolute) {
			wc.SSID = ssid;
			wc.wepKeys[0] = "";
		} else {
			WifiConfiguration old = findConfiguredNetwork(ssid);
			if (old != null) {
				removeNetwork(old.networkId);
			}
			wc.SSID = "\"" + ssid + "\"";
			wc.wepKeys[0] = "\"\"";
		}

		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wc.wepTxKeyIndex = 0;
		return wc;
	}

	/**
	 * 获取当前wifi热点的ssid, 配置中没有时从mWifiApProfile中读取
	 */
	public String getWifiApSsid() {
		String ssid = null;
		try {
			Method method = wifiManager.getClass().getDeclaredMethod(
					"getWifiApConfiguration");
			if (method == null)
				return null;
			Object configObject = method.invoke(wifiManager);
			if (configObject == null)
				return null;
			WifiConfiguration config = (WifiConfiguration) configObject;
			// When the configuration has no SSID, the private mWifiApProfile field and its own
			// SSID field are read instead. A missing field or a null value along the way returns
			// null.
			if (config.SSID != null) {
				ssid = config.SSID;
				return ssid;
			}
			Field profileField = WifiConfiguration.class
					.getDeclaredField("mWifiApProfile");
			if (profileField == null)
				return null;
			profileField.setAccessible(true);
			Object profile = profileField.get(config);
			profileField.setAccessible(false);
			if (profile == null)
				return null;
			Field ssidField = profile.getClass().getDeclaredField("SSID");
			ssidField.setAccessible(true);
			Object ssidObject = ssidField.get(profile);
			if (ssidObject == null)
				return null;
			ssidField.setAccessible(false);
			ssid = (String) ssidObject;
			return ssid;
		} catch (Exception e) {
		}
		return ssid;
	}

	/**
	 * 获得当前连接的wifi的ssid
	 * 
	 * @return ssid string
	 */
	public String getSsid() {
		if (connectionInfo == null) {
			// Missing connection info is marked by the literal string "NULL", not a null
			// reference; getServerAddress does the same.
			return "NULL";
		} else {
			return connectionInfo.getSSID();
		}
	}

	/**
	 * 获得DHCP server address server address
	 * 
	 * @return server address string
	 */
	public String getServerAddress() {
		if (dhcpInfo == null) {
			return "NULL";
		} else {
			return intToIp(dhcpInfo.serverAddress);
		}
	}

	/**
	 * 获得wifi网络连接id Wifi Network ID
	 * 
	 * @return Network Id
	 */
	public int getNetworkId() {
		if (connectionInfo == null) {
			return 0;
		} else {
			return connectionInfo.getNetworkId();
		}
	}

	/**
	 * 获取wifi热点状态 Get Wifi Access Point Status
	 * 
	 * @return AP status
	 */
	public int getWifiApState() {
		try {
			Method method = wifiManager.getClass().getMethod("getWifiApState");
			int tmp = (Integer) method.invoke(wifiManager);

			return tmp;
		} catch (Exception e) {
		}
		// 4 is returned when the reflective lookup or call fails.
		return 4;
	}

	public void startScan() {
		DebugLog.logError("WifiAPReceiver", "Start scan");
		wifiManager.startScan();

	}

	public String intToIp(int i) {

		// Bytes are written from the lowest to the highest. For example, 0x0100A8C0 gives
		// 192.168.0.1.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

}
