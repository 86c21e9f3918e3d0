/*
 * Builds two frames with generalPackage and checks their header bytes. It streams the first frame
 * followed by half of the second, reads them back with readFrame, and parses each body with
 * parseBytes.
 */
package com.galravio.cloud_comm.bsj.company.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;

import org.junit.Test;

/** Frame round trip: build, split a stream of one and a half frames, parse. */
public class MakePackageTest {

    @Test
    public void framesRoundTripThroughAStream() throws Exception {
        MakePackage mp = new MakePackage();
        byte[] first = mp.generalPackage(MakePackage.FROM_CENTER, 0x02, "[{\"A\":\"京A12345\"}]");
        byte[] second = mp.generalPackage(0x03, "1001");
        // Byte 5 is 0xF1 when FROM_CENTER is passed and 0xF0 with the two-argument overload; byte
        // 6 is the command. Masking with 0xff compares the values as unsigned.
        assertEquals(0xF1, first[5] & 0xff);
        assertEquals(0x02, first[6] & 0xff);
        assertEquals(0xF0, second[5] & 0xff);
        assertEquals(0x03, second[6] & 0xff);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(first);
        // Writes only the first second.length / 2 bytes, leaving the second frame cut short in the
        // stream.
        stream.write(second, 0, second.length / 2);
        InputStream in = new ByteArrayInputStream(stream.toByteArray());

        byte[] whole = MakePackage.readFrame(in);
        assertEquals("[{\"A\":\"京A12345\"}]", mp.parseBytes(whole));
        try {
            MakePackage.readFrame(in);
            fail("half a frame must not be returned");
        } catch (EOFException expected) {
            // the second frame is incomplete
        }
        // An empty stream yields null instead of an EOFException, so a clean end differs from a
        // truncated frame.
        assertNull(MakePackage.readFrame(new ByteArrayInputStream(second, 0, 0)));
        assertEquals("1001", mp.parseBytes(MakePackage.readFrame(new ByteArrayInputStream(second))));
        // An empty body round-trips to "", not null.
        assertEquals("", mp.parseBytes(mp.generalPackage(0x02, "")));
    }
}
