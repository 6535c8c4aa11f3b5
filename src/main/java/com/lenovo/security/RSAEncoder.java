/*
 * Wraps RSA with PKCS1 padding for strings and byte arrays, splitting the input into cipher-sized
 * blocks. String keys are Base64 text: public keys are parsed as X.509 encodings and private keys
 * as PKCS#8. The string methods convert data through UTF-8 and Base64. Like the byte methods, they
 * print any exception and return null instead of throwing. The class also generates 2048-bit key
 * pairs and writes a key to a file using Java object serialization.
 */
package com.lenovo.security;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAEncoder {

	public static String enCryptPrivateKey(String data,Key key){
		try {
			byte[] cdata = data.getBytes("utf-8");
			return Base64.encodeToString(enCrypt(cdata, key), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	/**
	 * The key string is parsed again on every call; no parsed key is kept.
	 */
	public static String enCryptPublicKey(String data,String key){
		try {
			PublicKey publicKey = getPublicKey(key);
			byte[] cdata = data.getBytes("utf-8");
			return Base64.encodeToString(enCrypt(cdata, publicKey), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	public static String deCryptPrivateKey(String data,String key){
		try {
			RSAPrivateKey privatekey = getPrivateKey(key);
			return deCrypt(data, privatekey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	public static String deCryptPublicKey(String data,String key){
		try {
			PublicKey publicKey = getPublicKey(key);
			return deCrypt(data, publicKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	 /**
	  * Overload that takes a Base64 PKCS#8 key string. The result is meant to be reversed with the
	  * public key through deCryptPublicKey.
	  */
	 public static String enCryptPrivateKey(String data,String key){
			try {
				RSAPrivateKey privatekey = getPrivateKey(key);
				byte[] dData=data.getBytes("utf-8");
				return Base64.encodeToString(enCrypt(dData,privatekey), Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
			
		}

	/**
	 * public encrypt private decrypt
	 * @param data
	 * @param key
	 * @return
	 */
	public static byte[] enCrypt(byte[] data, Key key) {
		try {
			// With PKCS1 padding, each encrypted block is as long as the key modulus, for example
			// 256 bytes for a 2048-bit key.
			Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			int blockSize = cipher.getBlockSize();
			// For RSA this is the modulus length, and it serves as the stride between ciphertext
			// blocks in raw.
			int outputSize = cipher.getOutputSize(data.length);
			// The block count rounds up. If the block size is 245 and the input is 500 bytes, 500
			// % 245 = 10, so 500 / 245 + 1 = 3 blocks, and raw holds 3 * outputSize bytes. Empty
			// input gives zero blocks and an empty result.
			int leavedSize = data.length % blockSize;
			int blocksSize = leavedSize != 0 ? data.length / blockSize + 1
					: data.length / blockSize;
			byte[] raw = new byte[outputSize * blocksSize];
			int i = 0;
			// Every block except possibly the last is blockSize bytes long, and the last takes
			// whatever remains. Each doFinal writes its output at offset i * outputSize, so blocks
			// sit back to back in raw.
			while (data.length - i * blockSize > 0) {
				if (data.length - i * blockSize > blockSize)
					cipher.doFinal(data, i * blockSize, blockSize, raw, i
							* outputSize);
				else
					cipher.doFinal(data, i * blockSize, data.length - i
							* blockSize, raw, i * outputSize);
				i++;
			}
			return raw;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * public decrypt ,private encrypt
	 * @param data
	 * @param key
	 * @return
	 */
	public static String deCrypt(String data, Key key) {
		try {
			// The input must be Base64 of enCrypt output. Any failure, including a null from the
			// byte method reaching new String, ends in the catch and yields null.
			byte[] cdata =Base64.decode(data, Base64.DEFAULT);
			byte[] deCrypt = deCrypt(cdata, key);
			return new String(deCrypt,"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	public static byte[] deCrypt(byte[] data, Key key) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			// Data is read in fixed chunks of blockSize bytes, so its length is expected to be a
			// multiple of that size. The decrypted chunks are appended to bout in order.
			int blockSize = cipher.getBlockSize();

			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			int j = 0;

			while (data.length - j * blockSize > 0) {
				bout.write(cipher.doFinal(data, j * blockSize, blockSize));
				j++;
			}
			return bout.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static KeyPair generateKeyPair() throws NoSuchAlgorithmException {
		KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");

		// A 2048-bit modulus gives encrypted blocks of 256 bytes each.
		keyPairGen.initialize(2048, new SecureRandom());

		KeyPair keyPair = keyPairGen.genKeyPair();

		return keyPair;
	}

	private static RSAPrivateKey getPrivateKey(String key)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		// Base64.DEFAULT decoding skips line breaks, so wrapped key text is accepted.
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT));
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		RSAPrivateKey privatekey = (RSAPrivateKey) keyFactory
				.generatePrivate(spec);
		return privatekey;
	}

	private static PublicKey getPublicKey(String key)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);

		X509EncodedKeySpec x509keySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey publicKey = keyFactory.generatePublic(x509keySpec);

		return publicKey;
	}

	/**
	 * Writes the key as a serialized Java object, so the file is read back with ObjectInputStream
	 * rather than as a raw key encoding. Errors are printed, not thrown.
	 */
	public static void saveKeyFile(PrivateKey privatekey, File fi) {
		FileOutputStream fs = null;
		ObjectOutputStream objectOut = null;

		try {
			if (!fi.exists()) {
				fi.createNewFile();
			}

			fs = new FileOutputStream(fi);
			objectOut = new ObjectOutputStream(fs);
			objectOut.writeObject(privatekey);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing objectOut also closes fs, so the later close of fs has no further effect.
			if (null != objectOut) {
				try {
					objectOut.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (null != fs) {
				try {
					fs.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same steps as the private key overload, applied to a public key.
	 */
	public static void saveKeyFile(RSAPublicKey publicKey, File publicFile) {

		FileOutputStream fs = null;
		ObjectOutputStream objectOut = null;

		try {
			if (!publicFile.exists()) {
				publicFile.createNewFile();
			}

			fs = new FileOutputStream(publicFile);
			objectOut = new ObjectOutputStream(fs);
			objectOut.writeObject(publicKey);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != objectOut) {
				try {
					objectOut.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (null != fs) {
				try {
					fs.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	}
}
