package cn.talnezo.sdk.utils;

import java.nio.charset.StandardCharsets;

public class StringsUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 字符串转十六进制: the hex text of the string's UTF-8 bytes, two lower-case digits a byte.
     */
    public static String strToHex(String str) {
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }
}
