/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding. A UTF-8 key string becomes a
 * 16-byte key, and the string methods pass that same array as both key and IV. encrypt turns a
 * string into UTF-8 bytes, then ciphertext, then single-line Base64, and decrypt runs those steps
 * in reverse. Text therefore round-trips only when the same key string is used on both sides.
 */
package app.network;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private final String charsetName = "UTF-8";
    private final String transformation = "AES/CBC/PKCS5Padding";
    private final String algorithm = "AES";

    // Pads with zeros or truncates the key text to 16 bytes
    private byte[] toKeyBytes(String str) throws UnsupportedEncodingException {
        // A 16-byte array gives an AES-128 key, and any bytes past the copied text stay zero. For
        // example, "abc" gives 3 text bytes followed by 13 zeros, and a 20-byte key keeps only its
        // first 16 bytes.
        byte[] keys = new byte[16];
        byte[] byteKeys = str.getBytes(charsetName);
        System.arraycopy(byteKeys, 0, keys, 0, Math.min(byteKeys.length, 16));

        return keys;
    }

    public String decrypt(String str, String key) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        byte[] data = Base64.decode(str, Base64.DEFAULT);
        byte[] byteKey = toKeyBytes(key);

        // The bytes are decoded as UTF-8, matching the encoding encrypt uses, so non-ASCII text
        // survives the round trip.
        return new String(decryptBytes(data, byteKey, byteKey), charsetName);
    }


    public byte[] decryptBytes(byte[] data, byte[] key, byte[] iv) throws
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // A new Cipher is made for each call, so no state carries over between calls. doFinal
        // commonly throws BadPaddingException when the key does not match or the data was altered.
        Cipher ci = Cipher.getInstance(transformation);
        ci.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));

        return ci.doFinal(data);
    }

    public String encrypt(String str, String key) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        byte[] data = str.getBytes(charsetName);
        byte[] byteKeys = toKeyBytes(key);

        // NO_WRAP keeps the Base64 on one line with no line breaks, so it fits as a plain JSON
        // string value.
        return Base64.encodeToString(encryptBytes(data, byteKeys, byteKeys), Base64.NO_WRAP);
    }

    public byte[] encryptBytes(byte[] data, byte[] key, byte[] iv) throws
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {


        Cipher ci = Cipher.getInstance(transformation);
        ci.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
        return ci.doFinal(data);
    }
}
