/*
 * Static helpers over the JCA for HMAC-SHA256 digests, AES-CBC encryption and decryption,
 * SHA256withRSA signature checks and RSA ciphering with a public key. Each call builds a fresh
 * Mac, Cipher or Signature, so no state is shared between calls. Failures are logged through ApLog
 * and rethrown as CryptoException carrying only the message, which drops the original cause.
 */
package com.lannotia.core.utils;

import com.lannotia.core.exceptions.CryptoException;
import com.lannotia.core.logger.ApLog;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
	private static final String CRYPTO_ALGORITHM = "HmacSHA256";

	/**
	 * Keys HMAC-SHA256 with seed and digests randomData in one doFinal, returning 32 bytes; the
	 * same seed and data give the same bytes. Runtime exceptions other than the two caught types
	 * pass through unwrapped.
	 */
	public static byte[] getHash(byte[] randomData, byte[] seed) throws CryptoException {
		try {
			Mac mac = Mac.getInstance(CRYPTO_ALGORITHM);
			mac.init(new SecretKeySpec(seed, CRYPTO_ALGORITHM));
			return mac.doFinal(randomData);
		} catch (NoSuchAlgorithmException e) {
			ApLog.printStackTrace(e);
			throw new CryptoException(e.getMessage());
		} catch (InvalidKeyException e) {
			ApLog.printStackTrace(e);
			throw new CryptoException(e.getMessage());
		}
	}

	/**
	 * Returns false when either side is null, so two nulls do not match. It also returns false
	 * early when the lengths differ, before the byte-by-byte Arrays.equals.
	 */
	public static boolean compareHash(byte[] hash1, byte[] hash2) {
		if (hash1 == null || hash2 == null || hash1.length != hash2.length)
			return false;
		else
			return Arrays.equals(hash1, hash2);
	}

	/**
	 * Shared body for both AES directions, with cipherMode choosing encrypt or decrypt. AES_key
	 * must have a valid AES length (16, 24 or 32 bytes) and ivParams must be the 16-byte CBC
	 * block. Any failure, including a padding error from decrypting with the wrong key or IV,
	 * becomes a CryptoException.
	 */
	private static byte[] doAESCrypto(int cipherMode, byte[] dataToProcess, byte[] AES_key, byte[] ivParams) throws CryptoException {
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(AES_key, "AES");
			IvParameterSpec ivParameterSpec = new IvParameterSpec(ivParams);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(cipherMode, skeySpec, ivParameterSpec);
			return cipher.doFinal(dataToProcess);
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			throw new CryptoException(e.getMessage());
		}
	}

	public static byte[] doAESDecrypt(byte[] encryptedData, byte[] AES_key, byte[] ivParams) throws CryptoException {
		return doAESCrypto(Cipher.DECRYPT_MODE, encryptedData, AES_key, ivParams);
	}

	public static byte[] doAESEncrypt(byte[] dataToEncrypt, byte[] AES_key, byte[] ivParams) throws CryptoException {
		return doAESCrypto(Cipher.ENCRYPT_MODE, dataToEncrypt, AES_key, ivParams);
	}

	public static boolean verifySignature(java.security.cert.X509Certificate certificate, byte[] dataToCheck,
			byte[] signature) throws CryptoException {
		return verifySignature(certificate.getPublicKey(), dataToCheck, signature);
	}

	/**
	 * Returns false when the signature does not match the data, but throws CryptoException when
	 * the key or signature cannot be processed, so callers must handle both outcomes.
	 */
	private static boolean verifySignature(PublicKey key, byte[] dataToCheck, byte[] signature) throws CryptoException {
		try {
			Signature sig = Signature.getInstance("SHA256withRSA");
			sig.initVerify(key);
			sig.update(dataToCheck);
			return sig.verify(signature);
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
			throw new CryptoException(ex.getMessage());
		}
	}

	public static byte[] doRSAEncrypt(PublicKey publicKey, byte[] dataToEncrypt, String cipherAlg)
			throws CryptoException {
		return doRSACrypto(Cipher.ENCRYPT_MODE, publicKey, dataToEncrypt, cipherAlg);
	}

	public static byte[] doRSAEncrypt(java.security.cert.X509Certificate certificate, byte[] dataToEncrypt,
			String cipherAlg) throws CryptoException {
		return doRSACrypto(Cipher.ENCRYPT_MODE, certificate.getPublicKey(), dataToEncrypt, cipherAlg);
	}

	/**
	 * cipherAlg is the full transformation string chosen by the caller. All input goes through one
	 * doFinal, so it must fit in a single RSA block for that padding.
	 */
	private static byte[] doRSACrypto(int cipherMode, PublicKey publicKey, byte[] dataToProcess, String cipherAlg)
			throws CryptoException {
		try {
			Cipher cipher = Cipher.getInstance(cipherAlg);
			cipher.init(cipherMode, publicKey);
			return cipher.doFinal(dataToProcess);
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
			throw new CryptoException(ex.getMessage());
		}
	}

	public static byte[] doRSADecrypt(java.security.cert.X509Certificate certificate, byte[] dataToDecrypt,
			String ciperAlg) throws CryptoException {
		return doRSACrypto(Cipher.DECRYPT_MODE, certificate.getPublicKey(), dataToDecrypt, ciperAlg);
	}

	public static byte[] doRSADecrypt(PublicKey publicKey, byte[] dataToDecrypt, String ciperAlg)
			throws CryptoException {
		return doRSACrypto(Cipher.DECRYPT_MODE, publicKey, dataToDecrypt, ciperAlg);
	}
}
