package pelvarix;

import java.util.Arrays;

/**
 * Provides Base64 encoding as defined by RFC 2045.
 */
public final class Base64 {

    /**
     * Base64 characters in a array.
     */
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    /**
     * The `=` char value.
     */
    private static final int PAD = '=';

    /**
     * Base64 decoding table.
     */
    private static final int[] DECODE_TABLE;

    static {
        // 256 entries so any byte-range char indexes directly; unknown chars map to -1.
        DECODE_TABLE = new int[0x100];
        Arrays.fill(DECODE_TABLE, -1);
        for (int i = 0, length = ALPHABET.length; i < length; i++) {
            DECODE_TABLE[ALPHABET[i]] = i;
        }
        // Padding decodes as 0, so callers must strip trailing bits by the pad count.
        DECODE_TABLE[PAD] = 0; // we handle padding specially
    }

    /**
     * Encodes bytes to Base64.
     */
    public static final byte[] encode(byte[] in, boolean addNewline) {
        int iLen = in != null ? in.length : 0;
        if (iLen == 0) {
            return new byte[0];
        }
        // Example: 4 input bytes give oDataLen 6 and oLen 8, so two '=' are added.
        int oDataLen = (iLen * 4 + 2) / 3; // output length without padding
        int oLen = ((iLen + 2) / 3) * 4; // output length including padding
        // One CRLF per full 76-char line: oLen 152 gives 152 + 151/76*2 = 154.
        byte[] out = new byte[addNewline ? oLen + (oLen - 1) / 76 * 2 : oLen];
        int ip = 0;
        int op = 0;
        int i0, i1, i2, o0, o1, o2, o3;
        // Line break will be added every 76 char in Base64 line.
        int lineCount = 0;
        // Consumes whole 3-byte groups only; a 1- or 2-byte tail is left for the padding step.
        while (ip < iLen - 2) {
            i0 = in[ip++] & 0xff;
            i1 = in[ip++] & 0xff;
            i2 = in[ip++] & 0xff;
            o0 = i0 >>> 2;
            o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            o3 = i2 & 0x3F;
            out[op++] = (byte) ALPHABET[o0];
            out[op++] = (byte) ALPHABET[o1];
            out[op++] = (byte) ALPHABET[o2];
            out[op++] = (byte) ALPHABET[o3];
            // 19 groups of 4 chars make 76; the length check keeps a break from being written
            // after the last full group.
            if (addNewline && ++lineCount == 19 && op < out.length - 2) {
                out[op++] = '\r';
                out[op++] = '\n';
                lineCount = 0;
            }
        }
        // Pad with 1 or 2 '=' chars if needed.
        if (oDataLen != oLen) {
            i0 = in[ip++] & 0xff;
            i1 = ip < iLen ? in[ip] & 0xff : 0; // if (ip != iLen) -> (ip < iLen) when ip++ = iLen - 2
            o0 = i0 >>> 2;
            o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            o2 = (i1 & 0xf) << 2;
            out[out.length - 4] = (byte) ALPHABET[o0];
            out[out.length - 3] = (byte) ALPHABET[o1];
            // With a 2-byte tail oDataLen is oLen - 1 and the third char is data; with a 1-byte
            // tail it is '='.
            out[out.length - 2] = oDataLen == (oLen - 1) ? (byte) ALPHABET[o2] : (byte) '=';
            out[out.length - 1] = '=';
        }
        return out;
    }
}
