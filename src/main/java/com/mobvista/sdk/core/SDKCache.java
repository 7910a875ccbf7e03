package com.mobvista.sdk.core;

/**
 * Held by SDKControl between init() and release(); it keeps no data yet.
 */
public class SDKCache {
}
