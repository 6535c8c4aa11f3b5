/*
 * Encrypts and decrypts strings with AES in CBC mode under a 256-bit key that PBKDF2 derives from
 * a fixed password, using the caller's generate string as salt. Both methods derive the key and IV
 * the same way, so text encrypted with one generate value decrypts only with that same value.
 * ByteStringCodec turns the ciphertext bytes into a string and back.
 */
package com.lenovo.lsf.lenovoid.utility;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;

public final class AesCipher
{
  private static byte[] salt = { 1, 2, 3, 4, 5, 6, 7, 8 };

  private static char[] password = { 'P', 'L', 'A', 'C', 'E', 
    'H', 'O', 'L', 'D', 'E', 'R' };

  /**
   * Sixteen bytes, matching the AES block size that a CBC IV must have.
   */
  private static byte[] iv = { 
    10, 1, 11, 5, 4, 15, 7, 9, 23, 3, 1, 6, 8, 12, 13, 91 };

  public static String encrypt(String key, String generate)
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    // The bytes of generate are the salt, with 100 iterations. A null generate throws
    // NullPointerException before any cipher work starts.
    SecretKey secret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
      .generateSecret(new PBEKeySpec(password, generate.getBytes(), 100, 256));

    IvParameterSpec spec = new IvParameterSpec(iv);
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
    // 1 is Cipher.ENCRYPT_MODE; decrypt passes 2, which is DECRYPT_MODE.
    cipher.init(1, secret, spec);

    return ByteStringCodec.encode(cipher.doFinal(key.getBytes()));
  }

  public static String decrypt(String key, String generate)
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    SecretKey secret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
      .generateSecret(new PBEKeySpec(password, generate.getBytes(), 100, 256));

    IvParameterSpec spec = new IvParameterSpec(iv);
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
    cipher.init(2, secret, spec);

    // Both the getBytes call in encrypt and this String constructor use the platform default
    // charset.
    return new String(cipher.doFinal(ByteStringCodec.decode(key)));
  }
}
