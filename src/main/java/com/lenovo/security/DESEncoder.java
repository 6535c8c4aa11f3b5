/*
 * Encrypts and decrypts with DES in CBC mode using PKCS5 padding. The byte methods take raw key
 * bytes. The string methods derive the key bytes from the password with MD5Encoder.encodeTobytes
 * and carry the ciphertext as Base64 text. The IV is taken from the key itself, so both sides need
 * only the same key.
 */
package com.lenovo.security;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESEncoder{
    private static String DES = "DES";
 
    /**
     * Encrypt
     * @param src
     * @param key
     * @return
     * @throws Exception
     */
    public static byte[] encrypt(byte[] src, byte[] key) throws Exception{
        // DESKeySpec uses the first eight key bytes and throws InvalidKeyException when fewer than
        // eight are given.
        DESKeySpec dks = new DESKeySpec(key);
     
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
        SecretKey securekey = keyFactory.generateSecret(dks);
     
        Cipher cipher = Cipher.getInstance(DES+"/CBC/PKCS5Padding");
        // The IV is derived from the same key, so encrypt and decrypt build identical IVs without
        // one being sent.
        IvParameterSpec param = new IvParameterSpec(getIv(key));
        cipher.init(Cipher.ENCRYPT_MODE, securekey,param);
        return cipher.doFinal(src);
    }
 
    /**
     * decrypt
     * @param src
     * @param key
     * @return
     * @throws Exception
     */
    public static byte[] decrypt(byte[] src, byte[] key) throws Exception{
    	 // Create a DESKeySpec from the key bytes
    	 DESKeySpec dks = new DESKeySpec(key);
     
    	 // Create a key factory and turn the key spec into a SecretKey
    	 SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
    	 SecretKey securekey = keyFactory.generateSecret(dks);
     
    	 // Creating Cipher objects DES algorithm 
    	 Cipher cipher = Cipher.getInstance(DES+"/CBC/PKCS5Padding");
    	 
    	 IvParameterSpec param = new IvParameterSpec(getIv(key));
    	 // Initialize cipher
    	 cipher.init(Cipher.DECRYPT_MODE, securekey, param);
    	 return cipher.doFinal(src);
    }
    /**
     * Returns null instead of throwing on any failure, such as bad Base64, a wrong key that breaks
     * the padding check, or a null input.
     */
    public final static String decrypt(String data,String key) {
        try {
            byte[] keyBytes = MD5Encoder.encodeTobytes(key);
            byte[] eData = Base64.decode(data, Base64.DEFAULT);
            byte[] dData = decrypt(eData,keyBytes);
            return new String(dData,"utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
 
    }
    public final static String encrypt(String data,String password) {
        try {
            byte[] keyBytes = MD5Encoder.encodeTobytes(password);
            byte[] dData=data.getBytes("utf-8");
            // Base64.DEFAULT inserts line breaks into long output; the Base64.decode call in
            // decrypt accepts them.
            return Base64.encodeToString(encrypt(dData,keyBytes), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
	/**
	 * Copies up to eight leading key bytes, and any positions not filled stay zero. For example, a
	 * 5-byte key fills five positions and leaves three zeros, and a null or empty key leaves all
	 * eight zero.
	 */
	protected static byte[] getIv(byte[] key) {
		byte[] keyendode = key;
		byte[] ivBytes = new byte[8];
		if ( null != keyendode &&0 != keyendode.length) {
			for(int i = 0 ; i < 8 && i < keyendode.length ; i ++)
				ivBytes[i] = keyendode[i];
		}
		return ivBytes;
	}

}
