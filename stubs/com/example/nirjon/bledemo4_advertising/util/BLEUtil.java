/*
 * Stand-in for the payload builder of an advertising library that no package registry serves.
 * Written from Main1Activity's call alone; its frame layout is this project's own.
 */
package com.example.nirjon.bledemo4_advertising.util;

public class BLEUtil {
    /**
     * The three header bytes that start every payload.
     */
    private static final byte[] HEADER = {(byte) 0x71, (byte) 0x0f, (byte) 0x55};

    /**
     * Fills out (addressLength + frameLength + 5 bytes) with the header, the address, the frame
     * and a CRC-16 (CCITT, big-endian) over the address and the frame.
     */
    public static void get_rf_payload(byte[] address, int addressLength, byte[] frame, int frameLength, byte[] out) {
        int pos = 0;
        for (byte b : HEADER) {
            out[pos++] = b;
        }
        System.arraycopy(address, 0, out, pos, addressLength);
        pos += addressLength;
        System.arraycopy(frame, 0, out, pos, frameLength);
        pos += frameLength;
        int crc = 0xFFFF;
        for (int i = HEADER.length; i < pos; i++) {
            crc ^= (out[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        out[pos++] = (byte) (crc >> 8);
        out[pos] = (byte) crc;
    }
}
