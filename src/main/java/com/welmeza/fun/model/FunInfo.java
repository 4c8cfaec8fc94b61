/*
 * Holds the fan's state as public fields with no logic: power, shake, timing and charging flags,
 * battery level, mode, speed, a set time, a received time, an id and a send buffer.
 */
package com.welmeza.fun.model;

/**
 * The fan's state as last reported or commanded.
 */
public class FunInfo {
    public byte FunInfo_ID;
    public byte[] FunInfo_Sendbuffer;
    public boolean FunInfo_Open_Flag;
    public boolean FunInfo_Shake_Flag;
    public boolean FunInfo_Timing_flag;
    public boolean FunInfo_Charging_Flag;
    public byte FunInfo_Bat_level;
    public byte FunInfo_Mode;
    public byte FunInfo_Speed;
    public byte FunInfo_Set_Hour;
    public byte FunInfo_Set_Min;
    public byte FunInfo_Receive_Hour;
    public byte FunInfo_Receive_Min;
    public byte FunInfo_Receive_Sec;
}
