/*
 * Encrypts strings with AES in ECB mode with PKCS5 padding and hex-encodes the result, and
 * reverses this by hex-decoding and then decrypting. The password's bytes are used directly as the
 * key, so only passwords whose bytes number 16, 24 or 32 are accepted. Other lengths fail at
 * cipher initialization, and the public methods then return null. A static generator and cipher
 * are prepared once when the class loads, while the public encrypt and decrypt paths build their
 * own Cipher on each call.
 */
package com.miui.zeus.utils.crypto;

import com.miui.zeus.log.ZeusLog;
import com.miui.zeus.utils.io.IoUtils;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 此类为与AES相关的工具类。
 */
public final class AesUtils {
    private static final String TAG = "AesUtils";

    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    
    private static KeyGenerator keyGenerator;
    private static Cipher cipher;

    static {
        try {
            // If either lookup fails, the error is only logged and the static fields stay null.
            keyGenerator = KeyGenerator.getInstance(ALGORITHM);
            // 要生成多少位，只需要修改这里即可128, 192或256
            keyGenerator.init(128);
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            ZeusLog.error(TAG, "init exception", e);
        }
    }

    private AesUtils() {
    }

    /**
     * 加密
     * 
     * @param content
     *            String
     * @param password
     *            String
     * @return String
     */
    public static String encryptToHex(String content, String password) {
        return IoUtils.toHexString(encrypt(content, password));
    }

    /**
     * 生成AES的密钥。
     * 
     * @return byte[]
     */
    private static byte[] generateKey() {
        // returns new SecretKey everytime.
        SecretKey secretKey = keyGenerator.generateKey();
        return secretKey.getEncoded();
    }

    /**
     * Encodes with the platform default charset. A null password gives null here, SecretKeySpec
     * then throws, and the callers catch that and return null.
     */
    private static byte[] toBytes(String content) {
        if (content != null) {
            return content.getBytes();
        } else {
            return null;
        }
    }

    /**
     * 解密经过AES加密过后的密文。
     * 
     * @param content
     *            byte[]
     * @param password
     *            String
     * @return byte[]
     */
    private static byte[] decrypt(byte[] content, String password) {
        try {
            byte[] keyStr = toBytes(password);
            SecretKeySpec key = new SecretKeySpec(keyStr, ALGORITHM);
            // A fresh Cipher per call keeps concurrent callers from sharing one Cipher's state.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // doFinal throws for a wrong key, for null input, or for input that isn't a whole
            // number of 16-byte blocks. The exception is caught and null is returned.
            return cipher.doFinal(content);
        } catch (Exception e) {
            ZeusLog.error(TAG, "Decrypt exception", e);
            return null;
        }
    }

    /**
     * 使用AES算法，用”key”对”input”进行加密。
     *
     * @param input 待加密的数据。
     * @param key AES密钥。
     * @return byte[] 加密后得到的数据。
     */
    private static byte[] encryptBytes(byte[] input, byte[] key) {
        SecretKey secretKey = new SecretKeySpec(key, ALGORITHM);
        byte[] result = null;
        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            result = cipher.doFinal(input);
        } catch (Exception e) {
            ZeusLog.error(TAG, "Encrypt-1 exception", e);
        }
        return result;
    }

    /**
     * 解密
     * 
     * @param hexString
     *            String
     * @param password
     *            String
     * @return String
     */
    public static String decryptFromHex(String hexString, String password) {
        // Hex decoding runs before decrypt's try block, so a non-hex character throws
        // NumberFormatException out of this method. Null or empty input reaches decrypt as null
        // and gives null. The plaintext is rebuilt with the platform default charset.
        byte[] bytes = decrypt(hexToBytes(hexString), password);
        return bytes == null ? null : new String(bytes);
    }

    private static byte[] hexToBytes(String content) {
        if (content == null || content.length() < 1) {
            return null;
        }
        // Two hex digits make one byte: "3f" gives 3*16+15 = 63, and "ff" gives 255, stored as the
        // byte -1. With an odd length, the last digit is ignored.
        byte[] result = new byte[content.length() / 2];
        for (int i = 0; i < content.length() / 2; i++) {
            int high = Integer.parseInt(content.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(content.substring(i * 2 + 1, i * 2 + 2), 16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

    /**
     * Content is encoded as UTF-8. A null content throws inside the try, so every failure,
     * including a bad key length, is logged and null returned.
     */
    private static byte[] encrypt(String content, String password) {
        try {
            byte[] keyStr = toBytes(password);
            SecretKeySpec key = new SecretKeySpec(keyStr, ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            byte[] byteContent = content.getBytes("utf-8");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(byteContent);
        } catch (Exception e) {
            ZeusLog.error(TAG, "Encrypt-2 exception", e);
            return null;
        }
    }
}
