package com.galravio.cloud_comm.bsj.company.net;

/** Formats bytes as hex text for logging. */
public class FormaterBytes {
    public FormaterBytes() {
    }

    /** "5A 00 00 00 09 F0 00 F9 A5" */
    public String toHexString(byte[] bys) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bys) {
            // The separator goes only between bytes, and an empty array gives "".
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // "& 0xff" keeps negative bytes at two digits; for example, -91 prints as A5.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
