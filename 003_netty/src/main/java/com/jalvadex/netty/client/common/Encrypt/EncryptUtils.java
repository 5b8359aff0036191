/*
 * Encrypts and decrypts byte arrays through a native library loaded with JNA, keyed by a crypto
 * factor from AuboConfig. Each call hands the native function the factor, the input and an output
 * buffer whose capacity sits in an IntByReference, then copies out as many bytes as that reference
 * holds afterwards. A native result other than 1 becomes an EncryptException.
 */
package com.jalvadex.netty.client.common.Encrypt;

import com.jalvadex.common.config.AuboConfig;
import com.jalvadex.netty.client.common.ByteUtil;
import com.jalvadex.netty.client.common.ex.EncryptException;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class EncryptUtils {

    /**
     * JNA binds each method to the native function of the same name; the IntByReference goes in
     * holding the buffer capacity and is read back as the written length.
     */
    public interface Encrypt extends Library {
        Encrypt INSTANCE = Native.loadLibrary("RobotCrypto", Encrypt.class);

        int encryptR0B0TData(byte[] pCryptoFactor,int   nCryptoFactorLen, byte[] pData,int nDataLen, byte[]   pCipher, IntByReference pulCipherLen);
        int decryptR0B0TData(byte[] pCryptoFactor,int   nCryptoFactorLen, byte[] pCipher,int   nCipherLen, byte[]   pOutData, IntByReference   pulOutLen);

    }

    static
    {
        // 加载DLL库文件
        File file = new File("aubo-admin/src/main/resources/lib/RobotCrypto.dll");
        // The path is relative, so it resolves against the process working directory; this runs
        // when the class is initialised, before encrypt or decrypt can reach the native library.
        System.load(file.getAbsolutePath());
    }
    public static byte[] toUnsignedByteArray(byte[] signedArray) {
        byte[] unsignedArray = new byte[signedArray.length];
        for (int i = 0; i < signedArray.length; i++) {
            unsignedArray[i] = (byte) (signedArray[i] & 0xFF);
        }
        return unsignedArray;
    }

    public static byte[] encrypt(byte[] data) throws EncryptException {
        byte[] pCryptoFactor = AuboConfig.getCryptoFactor().getBytes();
        // The cipher buffer is the input length plus 48 bytes, e.g. 100 bytes of data get a
        // 148-byte buffer.
        byte[] pCipher = new byte[data.length + 48];
        IntByReference pulCipherLen = new IntByReference(pCipher.length);

        int flag = Encrypt.INSTANCE.encryptR0B0TData(pCryptoFactor, pCryptoFactor.length, data, data.length, pCipher, pulCipherLen);
        if (flag != 1) {
            throw new EncryptException(String.format("加密错误 : %s, 源数据为: %s", flag, new String(data)));
        }
        byte[] result = new byte[pulCipherLen.getValue()];
        System.arraycopy(pCipher, 0, result, 0, result.length);
        System.out.println("加密结果:" + ByteUtil.bytesToHexString(result));
        return result;
    }

    public static byte[] decrypt(byte[] data) throws EncryptException {
        byte[] pCryptoFactor = AuboConfig.getCryptoFactor().getBytes();
        byte[] outData = new byte[2048];//解密输出缓冲区
        data = toUnsignedByteArray(data);
        // Only whole 48-byte blocks are passed: 100 bytes give 100 / 48 * 48 = 96, and fewer than
        // 48 bytes give 0.
        int cipherLen = data.length / 48 * 48;
        IntByReference outLen = new IntByReference(outData.length);

        int flag = Encrypt.INSTANCE.decryptR0B0TData(pCryptoFactor, pCryptoFactor.length, data, cipherLen, outData, outLen);
        if (flag != 1) {
            throw new EncryptException(String.format("加密错误 : %s, 源数据为: %s", flag, ByteUtil.bytesToHexString(data)));
        }
        byte[] result = new byte[outLen.getValue()];
        System.arraycopy(outData, 0, result, 0, result.length);
        System.out.println("解密结果：" + new String(result, StandardCharsets.UTF_8));
        return result;
    }
}
