/*
 * Encrypts and decrypts strings with AES/CBC under a fixed key and IV, and converts bytes to text
 * with a hand-written Base64 codec. encrypt goes from UTF-8 bytes to ciphertext to Base64 to URL
 * encoding; decryptUrl undoes all three steps, while decrypt expects plain Base64. Each crypto
 * method prints any exception and returns its own input unchanged, so a failure is not signalled
 * to the caller. The encoder's character table is filled by a static block when the class loads.
 */
package org.jz.virtual.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesBase64Util {
    private static final String ALGORITHM = "AES";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";//算法/模式/补码方式

    private static final String CHARSET = "UTF-8";

    /**
     * CBC needs an IV of exactly 16 bytes, and AES a key of 16, 24 or 32 bytes. Both are read with
     * the platform default charset, and any other length makes cipher.init throw, which the
     * callers swallow.
     */
    private final static String IV = "0123498765%&2017";

    private final static String KEY = "AES_KEY_16_BYTES";

    public static void main(String[] args) {
        String string = "1111";
        System.out.println("string to encoderByDES is  " + string);
        string = encrypt(string);
        System.out.println("encoderByDES string: " + string);

        string = decrypt(string);
        System.out.println("decoderByDES string: " + string);
    }

    public static String encrypt(String string) {
        String encryptString = string;
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(IV.getBytes());
            SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes(), ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] clearText = string.getBytes(CHARSET);
            byte[] cipherText = cipher.doFinal(clearText);
            // URL encoding turns '+', '/', '=' and the newlines the encoder inserts into
            // %-escapes. The result can therefore sit in a URL, but it must go back through
            // decryptUrl, not decrypt.
            encryptString = URLEncoder.encode(encodeBase64(cipherText), CHARSET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptString;
    }

    /**
     * 使用AES解密Base64编码的字符串
     *
     * @param base64String 要解密的字符串
     * @return 解密后的字符串，失败时返回原字符串
     */
    public static String decrypt(String base64String) {
        String decryptString = base64String;

        try {
            // The encoder puts a newline after every 72 input bytes, and decodeBase64 stops at the
            // first character outside the alphabet, so newlines must be removed first.
            base64String = base64String.replaceAll("\\n", "");
            byte[] encryptByte = decodeBase64(base64String);
            IvParameterSpec ivSpec = new IvParameterSpec(IV.getBytes());
            SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes(), ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] decryptedBytes = cipher.doFinal(encryptByte);
            decryptString = new String(decryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptString;
    }

    public static String decryptUrl(String base64String) {
        String decryptString = base64String;

        try {
            // URL decoding comes first because it restores the '+', '/', '=' and newline
            // characters that encrypt escaped.
            base64String = URLDecoder.decode(base64String, CHARSET);
            base64String = base64String.replaceAll("\\n", "");
            byte[] encryptByte = decodeBase64(base64String);
            IvParameterSpec ivSpec = new IvParameterSpec(IV.getBytes());
            SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes(), ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] decryptedBytes = cipher.doFinal(encryptByte);
            decryptString = new String(decryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptString;
    }

    static String BASE64_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    static byte[] ENCODE_TABLE = new byte[BASE64_CHARS.length()];

    static
    {
        for (int i = 0; i < ENCODE_TABLE.length; i++)
        {
            ENCODE_TABLE[i] = (byte) BASE64_CHARS.charAt(i);
        }
    }

    public static String encodeBase64String(String data){
        return encodeBase64(data.getBytes());
    }

    public static String encodeBase64(byte[] data){
        return encodeBase64Range(data,0,data.length);
    }

    public static String encodeBase64Range(byte[] data,int start,int len)
    {
        int oLen = ((len + 2) / 3) * 4; // output length including padding
        // oLen counts four output characters per started three-byte group; e.g. len 5 gives
        // ((5+2)/3)*4 = 8. One extra slot is reserved per 72 input bytes for the newline written
        // in the loop.
        byte[] out = new byte[oLen+len/72]; // one NEWLINE for every 72 input bytes

        int ip = start;
        int iEnd = start + len;
        int op = 0;
        // s is the position within the current three-byte group (1, 2, then 0 after the third
        // byte), and b holds the previous byte, whose low bits go into the next character. Bytes
        // are sign-extended to int, so every shift is masked.
        int s = 0;
        int b = 0;
        int linecount = 0;

        while (ip < iEnd)
        {
            int i0 = data[ip++];
            s++;
            switch (s)
            {
                case 1:
                    out[op++] = ENCODE_TABLE[(i0 >> 2) & 0x3f];
                    break;
                case 2:
                    out[op++] = ENCODE_TABLE[((b << 4) & 0x30)|((i0 >> 4) & 0xf)];
                    break;
                default:
                    s = 0;
                    out[op++] = ENCODE_TABLE[((b << 2) & 0x3c)|((i0 >> 6) & 0x3)];
                    out[op++] = ENCODE_TABLE[i0 & 0x3f];
                    break;
            }
            if(++linecount>=72)
            {
                out[op++]=10;
                linecount=0;
            }
            b = i0;
        }
        // A leftover of one or two bytes emits its remaining low bits plus padding. E.g. the
        // single byte 0x4D gives 'T' in the loop, then (0x4D<<4)&0x30 = 16, which is 'Q', so the
        // output is "TQ==".
        switch (s)
        {
            case 1:
                out[op++] = ENCODE_TABLE[(b << 4) & 0x30];
                out[op++] = '=';
                out[op++] = '=';
                break;
            case 2:
                out[op++] = ENCODE_TABLE[(b << 2) & 0x3c];
                out[op++] = '=';
                break;
        }

        return new String(out);

    }

    public static byte[] decodeBase64(String encodedText)
    {
        // The size assumes every character is data and subtracts one byte per trailing '='; e.g.
        // "TQ==" gives (4+3)/4*3 - 2 = 1 byte.
        int dLen = (encodedText.length()+3) / 4 * 3;
        dLen-=(encodedText.endsWith("=")?1:0)+(encodedText.endsWith("==")?1:0);
        byte[] temp = new byte[dLen];
        int op = 0;
        int i = 0;

        try
        {
            while (i < encodedText.length())
            {
                char ch = encodedText.charAt(i);
                // Decoding stops at the first character outside the alphabet, including '='
                // padding. Any bytes not reached stay zero in the returned array.
                if (BASE64_CHARS.indexOf(ch) == -1)
                    break;
                switch (i % 4)
                {
                    case 0:
                        temp[op] = (byte) ((BASE64_CHARS.indexOf(ch) << 2));
                        break;
                    case 1:
                        temp[op++] |= (byte) ((BASE64_CHARS.indexOf(ch) >> 4) & 3);
                        temp[op] = (byte) (BASE64_CHARS.indexOf(ch) << 4);
                        break;
                    case 2:
                        temp[op++] |= (byte) ((BASE64_CHARS.indexOf(ch) >> 2) & 15);
                        temp[op] = (byte) (BASE64_CHARS.indexOf(ch) << 6);
                        break;
                    case 3:
                        temp[op++] |= (byte) (BASE64_CHARS.indexOf(ch) & 63);
                        break;
                }
                i++;
            }
        }
        catch (ArrayIndexOutOfBoundsException e){}

        return temp;
    }
}
