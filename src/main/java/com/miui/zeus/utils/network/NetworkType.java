/*
 * Coarse connection categories: none, cellular 2G, 3G, 4G, and Wi-Fi.
 */
package com.miui.zeus.utils.network;

public enum NetworkType
{
    NONE,
    MN2G,
    MN3G,
    MN4G,
    WIFI;
}
