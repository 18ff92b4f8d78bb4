/*
 * String keys, each equal to its own constant name, grouped by topic: product identity and
 * registration, the access device, 2G and 5G radio settings, wireless clients, DHCP clients,
 * static DHCP entries, and a standalone ACTION key.
 */
package com.brirara.apiservice.aidl.dock;

/**
 * 设备里边存储的数据key常量定义
 */
public interface DockConfig {
    String PRODUCT_NAME = "PRODUCT_NAME";
    String SERIAL_NUM = "SERIAL_NUM";
    String VERSION = "VERSION";
    String HW_VERSION = "HW_VERSION";
    String WEB_LANG = "WEB_LANG";
    String REG_CODE = "REG_CODE";
    String REG_DOMAIN = "REG_DOMAIN";

    String ACCESS_MAC = "ACCESS_MAC";
    String ACCESS_IP = "ACCESS_IP";
    String ACCESS_SN = "ACCESS_SN";

    /**
     * The 2G and 5G groups use the same five key stems and differ only in their suffix.
     */
    String SSID_2G = "SSID_2G";
    String HIDDEN_SSID_2G = "HIDDEN_SSID_2G";
    String CHANNEL_2G = "CHANNEL_2G";
    String BANDWIDTH_2G = "BANDWIDTH_2G";
    String RFPOWER_2G = "RFPOWER_2G";

    String SSID_5G = "SSID_5G";
    String HIDDEN_SSID_5G = "HIDDEN_SSID_5G";
    String CHANNEL_5G = "CHANNEL_5G";
    String BANDWIDTH_5G = "BANDWIDTH_5G";
    String RFPOWER_5G = "RFPOWER_5G";

    /**
     * The _NUM key pairs with per-entry keys that end in index 0. Only index 0 has constants
     * declared here.
     */
    String WLAN_CLIENTS_NUM = "WLAN_CLIENTS_NUM";
    String WLAN_CLIENTS_MODE0 = "WLAN_CLIENTS_MODE0";
    String WLAN_CLIENTS_BAND0 = "WLAN_CLIENTS_BAND0";
    String WLAN_CLIENTS_RSSI0 = "WLAN_CLIENTS_RSSI0";
    String WLAN_CLIENTS_TX0 = "WLAN_CLIENTS_TX0";
    String WLAN_CLIENTS_RX0 = "WLAN_CLIENTS_RX0";
    String WLAN_CLIENTS_LINK_TIME0 = "WLAN_CLIENTS_LINK_TIME0";
    String WLAN_CLIENTS_MAC0 = "WLAN_CLIENTS_MAC0";
    String WLAN_CLIENTS_EXPIRE0 = "WLAN_CLIENTS_EXPIRE0";

    /**
     * Follows the same count-plus-index-0 pattern as the wireless client keys.
     */
    String DHCP_CLIENTS_NUM = "DHCP_CLIENTS_NUM";
    String DHCP_CLIENTS_IP0 = "DHCP_CLIENTS_IP0";
    String DHCP_CLIENTS_MAC0 = "DHCP_CLIENTS_MAC0";
    String DHCP_CLIENTS_NAME0 = "DHCP_CLIENTS_NAME0";
    String DHCP_CLIENTS_EXPIRES0 = "DHCP_CLIENTS_EXPIRES0";

    /**
     * Same pattern again, with IP, MAC and name per entry but no expiry key.
     */
    String STATIC_DHCP_LIST_NUM = "STATIC_DHCP_LIST_NUM";
    String STATIC_DHCP_LIST_IP0 = "STATIC_DHCP_LIST_IP0";
    String STATIC_DHCP_LIST_MAC0 = "STATIC_DHCP_LIST_MAC0";
    String STATIC_DHCP_LIST_NAME0 = "STATIC_DHCP_LIST_NAME0";
    String ACTION = "ACTION";
}
