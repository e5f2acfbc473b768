/*
 * Turns a Base64 X.509 public key into an RSAPublicKey, encrypts UTF-8 text with it, and returns
 * Base64 without line breaks. Any failure reaches the caller as a checked exception.
 */
package com.drarilin.publiclib.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密（RSA/ECB/PKCS1Padding，Base64）
 */
public class RSAEncrypt {

    /**
     * 由 Base64 的 X.509 公钥文本得到公钥
     */
    public static RSAPublicKey loadPublicKeyByStr(String publicKeyText) throws Exception {
        byte[] bytes = Base64.decode(publicKeyText, Base64.DEFAULT);
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes));
    }

    /**
     * 公钥加密，返回 Base64 密文
     */
    public static String RSAEncode(RSAPublicKey publicKey, String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 padding limits the input to the key length in bytes minus 11, e.g. 245 bytes for
        // a 2048-bit key; longer input makes doFinal throw.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
