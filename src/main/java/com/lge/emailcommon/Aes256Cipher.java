/*
 * Encrypts and decrypts per-account strings with AES in CBC mode. encrypt and decrypt share a
 * 256-bit key that getSecretKey keeps in the platform keystore under the email address as alias,
 * creating it on first use. They exchange text as a Base64 IV and Base64 ciphertext joined by a
 * separator. decryptUsingTempString takes a separate path that never touches the keystore: it
 * rebuilds a key from the address through a seeded Random and SHA-256, and reuses the key's first
 * 16 bytes as the IV. All three public methods lock on the class.
 */
package com.lge.emailcommon;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import com.lge.android.emailcommon.log.LogUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Aes256Cipher {
    /**
     * The keys generated in getSecretKey are restricted to CBC with PKCS7 padding, so this
     * transformation must match them.
     */
    private static final String AES_CIPHER = "AES/CBC/PKCS7Padding";

    /**
     * Base64 output never contains this character, so splitting on it in decrypt separates the IV
     * from the ciphertext.
     */
    private static final String IV_SEPARATOR = "]";
    private static final String KEYSTORE_PROVIDER = "AndroidKeyStore";
    private static final int AES_BIT_LENGTH = 256;

    private static final int AES256_KEY_BYTE = 32;
    /**
     * AES block size; CBC needs an IV of exactly this many bytes.
     */
    private static final int AES256_IV_BYTE = 16;

    private static final String TEMP_STRING = "EXAMPLE_VENDOR";

    /**
     * Gives the same 32-byte key on every call for the same address and flag. The seeded Random
     * yields a fixed value from 0 to Integer.MAX_VALUE - 1, and SHA-256 hashes its decimal text,
     * with the combined string appended when isUsedGSUID is true.
     */
    private static byte[] getKey(final String emailAddress, final boolean isUsedGSUID) throws Exception {
        String str = emailAddress + TEMP_STRING;

        byte[] seed_array = str.getBytes(StandardCharsets.US_ASCII);
        // Only the first eight ASCII bytes become the seed. The appended constant keeps the string
        // at least that long, so getLong never runs short.
        Long seed = new Long(bytesToLong(seed_array));

        Random random = new Random(seed);

        Integer rand_i = random.nextInt(Integer.MAX_VALUE);

        byte[] key = null;
        if (isUsedGSUID) {
            key = sha256HashCode(rand_i.toString() + str);     // get SHA-256 hash code
        } else {
            key = sha256HashCode(rand_i.toString());     // get SHA-256 hash code
        }
        return key;
    }

    /**
     * Reads the first eight bytes as a big-endian long, ignoring the rest; fewer than eight bytes
     * would throw BufferUnderflowException.
     */
    private static long bytesToLong(final byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return buffer.getLong();
    }

    private static byte[] sha256HashCode(final String source) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // getBytes uses the platform default charset; the digest is 32 bytes whatever the input
        // length.
        md.update(source.getBytes());
        return md.digest();
    }

    /**
     * Pads with zeros or truncates to exactly 32 bytes. A SHA-256 digest already has 32 bytes, so
     * output from getKey comes back unchanged.
     */
    private static byte[] adjustKeyByte(byte[] keyByte) {
        if (keyByte.length != AES256_KEY_BYTE) {
            // Key must be equal to AES256_KEY_BYTE byte = 256 bit.
            byte[] newKeyByte = new byte[AES256_KEY_BYTE];
            for (int i = 0; i < AES256_KEY_BYTE; i++) {
                newKeyByte[i] = 0;
            }
            if (keyByte.length < AES256_KEY_BYTE) {
                // If byte length of key is less than AES256_KEY_BYTE, zero will
                // fill in vacant space : "abcdefghijk" -> "abcdefghijk00000".
                for (int i = 0; i < keyByte.length; i++) {
                    newKeyByte[i] = keyByte[i];
                }
            } else {
                // If byte length of key is greater than AES256_KEY_BYTE, key is
                // redefined with only first AES256_KEY_BYTE byte.
                for (int i = 0; i < AES256_KEY_BYTE; i++) {
                    newKeyByte[i] = keyByte[i];
                }
            }
            keyByte = newKeyByte;
        }
        return keyByte;
    }

    /**
     * Builds a 16-byte IV from the leading bytes of the given array, zero-padding shorter input;
     * for a 32-byte key the IV is its first half.
     */
    private static byte[] adjustIvByte(final byte[] keyByte) {
        byte[] newKeyByte = new byte[AES256_IV_BYTE];
        for (int i = 0; i < AES256_IV_BYTE; i++) {
            newKeyByte[i] = 0;
        }
        if (keyByte.length < AES256_IV_BYTE) {
            // If byte length of key is less than AES256_IV_BYTE, zero will
            // fill in vacant space : "abcdefghijk" -> "abcdefghijk00000".
            for (int i = 0; i < keyByte.length; i++) {
                newKeyByte[i] = keyByte[i];
            }
        } else {
            // If byte length of key is at least AES256_IV_BYTE, iv is
            // defined with only first AES256_IV_BYTE byte.
            for (int i = 0; i < AES256_IV_BYTE; i++) {
                newKeyByte[i] = keyByte[i];
            }
        }

        return newKeyByte;
    }

    /**
     * Returns null when no entry exists under this alias. load(null) must run before the keystore
     * can be read.
     */
    private static SecretKey getStoredSecretKey(final String emailId) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
        keyStore.load(null);

        KeyStore.Entry entry = keyStore.getEntry(emailId, null);
        SecretKey secretKey = null;
        if (entry != null) {
            secretKey = ((KeyStore.SecretKeyEntry) entry).getSecretKey();
        }

        return secretKey;
    }

    /**
     * Returns the stored key, or generates one under the same alias so later calls find it. This
     * is what lets decrypt recover text that encrypt produced for the same address.
     */
    private static SecretKey getSecretKey(final String emailId) throws Exception {
        SecretKey secretKey = getStoredSecretKey(emailId);
        if (secretKey == null) {
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(emailId, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setKeySize(AES_BIT_LENGTH)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build();
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_PROVIDER);
            keyGenerator.init(keyGenParameterSpec);
            secretKey = keyGenerator.generateKey();

            LogUtils.d(LogUtils.TAG, " getSecretKey -> secretKey generated for " + emailId);
        }

        return secretKey;
    }

    /**
     * An empty address or text yields an empty string instead of an exception. No IV is passed, so
     * the cipher supplies one. The result is Base64(IV), then the separator, then
     * Base64(ciphertext).
     */
    public static synchronized String encrypt(final String emailId, final  String inputText) throws Exception {
        if (TextUtils.isEmpty(emailId) || TextUtils.isEmpty(inputText)){
            LogUtils.d(LogUtils.TAG, " encrypt -> invalid input ");
            return "";
        }
        LogUtils.d(LogUtils.TAG, " encrypt -> emailAddress " + emailId);
        Cipher cipher = Cipher.getInstance(AES_CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(emailId));               // key is generated only once and stored in KeyStore
        // The IV must travel with the ciphertext because decrypt needs it to initialise CBC.
        String ivStr = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP);
        String enStr = Base64.encodeToString(cipher.doFinal(inputText.getBytes("UTF-8")), Base64.NO_WRAP);
        return ivStr + IV_SEPARATOR + enStr;
    }

    public static synchronized String decrypt(final String emailId, final  String encodedText) throws Exception {
        if (TextUtils.isEmpty(emailId) || TextUtils.isEmpty(encodedText)){
            LogUtils.e(LogUtils.TAG, " decrypt -> invalid input ");
            return "";
        }
        LogUtils.d(LogUtils.TAG, " decrypt -> emailAddress " + emailId);

        // Split the IV from the encrypted text.
        String[] encodedStrArray = encodedText.split(IV_SEPARATOR);
        if (encodedStrArray.length != 2){
            throw new IllegalArgumentException("Passed data is incorrect. There was no IV specified with it.");
        }

        byte[] ivBytes = Base64.decode(encodedStrArray[0], Base64.NO_WRAP);
        byte[] encryptedBytes = Base64.decode(encodedStrArray[1].getBytes(), Base64.NO_WRAP);

        //Decriptando.
        Cipher cipher = Cipher.getInstance(AES_CIPHER);
        // If the alias has vanished from the keystore, getSecretKey creates a new, unrelated key,
        // and the old data cannot be recovered with it.
        cipher.init(Cipher.DECRYPT_MODE, getSecretKey(emailId), new IvParameterSpec(ivBytes));  // should be Same as encrypt called for same emailId
        byte[] classificationByte = cipher.doFinal(encryptedBytes);
        return new String(classificationByte, "UTF-8");
    }

    /**
     * Expects plain Base64 ciphertext with no IV prefix. isUsedGSUID must match the value used
     * when the data was produced, because it changes the derived key and therefore also the IV.
     */
    public static synchronized String decryptUsingTempString(final String emailId, final String encodedText, final boolean isUsedGSUID) throws Exception {
        if (TextUtils.isEmpty(emailId) || TextUtils.isEmpty(encodedText)){
            LogUtils.e(LogUtils.TAG, " decryptUsingTempString -> invalid input ");
            return "";
        }
        LogUtils.d(LogUtils.TAG, " decryptUsingTempString -> emailAddress " + emailId);
        byte[] rawKey = getKey(emailId, isUsedGSUID);
        rawKey = adjustKeyByte(rawKey);

        byte[] ivBytes = adjustIvByte(rawKey);

        IvParameterSpec iv = new IvParameterSpec(ivBytes); //Vetor de inicialização
        SecretKey secureKey = new SecretKeySpec(rawKey, "AES");
        Cipher cipher;
        // For AES's 16-byte blocks, PKCS5Padding pads the same way as PKCS7.
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secureKey, iv);
        byte[] byteStr = Base64.decode(encodedText.getBytes(), Base64.NO_WRAP);
        return new String(cipher.doFinal(byteStr),"UTF-8");
    }

}
