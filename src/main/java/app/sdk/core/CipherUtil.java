package app.sdk.core;

/**
 * The reversible encoding of the account history file: Base64 text.
 */
public class CipherUtil {

    /**
     * decode must undo encode, since the history file is read back through it.
     */
    public static String encode(byte[] data) {
        return SdkUtil.base64Encode(data);
    }

    public static byte[] decode(String text) {
        return SdkUtil.base64Decode(text);
    }
}
