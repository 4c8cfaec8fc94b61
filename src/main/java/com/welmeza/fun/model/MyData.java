package com.welmeza.fun.model;

/**
 * A fan heard in a scan.
 */
public class MyData {
    public int deviceId;

    public MyData(int deviceId) {
        this.deviceId = deviceId;
    }
}
