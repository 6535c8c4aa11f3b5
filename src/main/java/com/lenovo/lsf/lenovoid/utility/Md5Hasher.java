/*
 * Hashes a string with MD5 through a lazily created shared instance and returns the 16-byte digest
 * as 32 lowercase hex characters.
 */
package com.lenovo.lsf.lenovoid.utility;

import java.security.MessageDigest;

public final class Md5Hasher
{
  private static Md5Hasher instance = null;
  private static final char[] HEX_DIGITS = { 
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
    'a', 'b', 'c', 'd', 'e', 'f' };

  private final String algorithm = "MD5";

  private Md5Hasher() {
  }

  public static Md5Hasher getInstance() {
    if (instance == null) {
      instance = new Md5Hasher();
    }

    return instance; } 
  public final String hexDigest(String originText) {
    String digestHex;
    // A null input gives null, while a failure during hashing gives an empty string, so callers
    // can tell the two cases apart.
    if (originText == null) {
      digestHex = null;
    } else {
      try {
        MessageDigest digest = MessageDigest.getInstance(this.algorithm);
        digest.update(originText.getBytes());
        byte[] digestByte = digest.digest();
        StringBuilder digestHexBuilder = new StringBuilder(2 * digestByte.length);
        for (int i = 0; i < digestByte.length; i++) {
          // The upper nibble comes first. Since >> binds tighter than &, this is 0xF & (b >> 4),
          // which also drops the sign bits of negative bytes. For example, byte -89 (0xA7) gives
          // 'a' here and '7' on the next line.
          digestHexBuilder.append(HEX_DIGITS[(0xF & digestByte[i] >> 4)]);
          digestHexBuilder.append(HEX_DIGITS[(digestByte[i] & 0xF)]);
        }

        digestHex = digestHexBuilder.toString();
      } catch (Exception exception) {
        digestHex = "";
        exception.printStackTrace();
      }
    }
    return digestHex;
  }
}
