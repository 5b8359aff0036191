/*
 * Stand-in for the native RobotCrypto library that EncryptUtils loads (System.load and JNA, name
 * RobotCrypto) to encrypt the SLAM links. It is not the real library and gives no real security.
 *
 * Each 48-byte block is enciphered on its own by an 8-round Feistel network over two 24-byte
 * halves, with round keys drawn from the crypto factor. The last block of a message is padded
 * with NUL bytes, and decryption drops the NUL bytes that end each block: the links carry JSON
 * text, which never holds a NUL, so a read holding several whole messages decrypts to their texts
 * one after another. Both calls return 1 on success, 0 on bad arguments, -1 when the output
 * buffer (its capacity comes in through the length pointer) is too small.
 *
 * Built by `mvn package` (003_netty/pom.xml); by hand:
 *   gcc -shared -fPIC -O2 -o libRobotCrypto.so robotcrypto.c
 */
#include <stdint.h>
#include <string.h>

#define BLOCK 48
#define HALF (BLOCK / 2)
#define ROUNDS 8

static void key_schedule(const uint8_t *factor, int factorLen, uint8_t rk[ROUNDS][HALF]) {
    uint32_t h = 2166136261u;
    for (int i = 0; i < factorLen; i++) h = (h ^ factor[i]) * 16777619u;
    for (int r = 0; r < ROUNDS; r++) {
        for (int i = 0; i < HALF; i++) {
            h ^= factor[(r * HALF + i) % factorLen];
            h ^= h << 13; h ^= h >> 17; h ^= h << 5;
            rk[r][i] = (uint8_t) (h >> 11);
        }
    }
}

/* Round function: every output byte depends on every byte of the half and of the round key. */
static void round_fn(const uint8_t *half, const uint8_t *k, uint8_t *out) {
    uint32_t h = 2166136261u;
    for (int i = 0; i < HALF; i++) h = (h ^ half[i] ^ ((uint32_t) k[i] << 8)) * 16777619u;
    for (int i = 0; i < HALF; i++) {
        h ^= h << 13; h ^= h >> 17; h ^= h << 5;
        out[i] = (uint8_t) (h ^ k[i] ^ half[(i + 7) % HALF]);
    }
}

static void crypt_block(uint8_t rk[ROUNDS][HALF], const uint8_t *in, uint8_t *out, int decrypt) {
    uint8_t l[HALF], r[HALF], f[HALF];
    memcpy(l, in, HALF);
    memcpy(r, in + HALF, HALF);
    for (int n = 0; n < ROUNDS; n++) {
        /* decryption is the same network with the round keys in reverse order */
        round_fn(r, rk[decrypt ? ROUNDS - 1 - n : n], f);
        for (int i = 0; i < HALF; i++) f[i] ^= l[i];
        memcpy(l, r, HALF);
        memcpy(r, f, HALF);
    }
    memcpy(out, r, HALF);
    memcpy(out + HALF, l, HALF);
}

int encryptR0B0TData(const uint8_t *pCryptoFactor, int nCryptoFactorLen, const uint8_t *pData, int nDataLen,
                     uint8_t *pCipher, int *pulCipherLen) {
    if (!pCryptoFactor || nCryptoFactorLen <= 0 || nDataLen < 0 || (nDataLen && !pData) || !pCipher || !pulCipherLen)
        return 0;
    int blocks = (nDataLen + BLOCK - 1) / BLOCK;
    if (*pulCipherLen < blocks * BLOCK) return -1;
    uint8_t rk[ROUNDS][HALF], plain[BLOCK];
    key_schedule(pCryptoFactor, nCryptoFactorLen, rk);
    for (int b = 0; b < blocks; b++) {
        int n = nDataLen - b * BLOCK < BLOCK ? nDataLen - b * BLOCK : BLOCK;
        memset(plain, 0, BLOCK);
        memcpy(plain, pData + b * BLOCK, n);
        crypt_block(rk, plain, pCipher + b * BLOCK, 0);
    }
    *pulCipherLen = blocks * BLOCK;
    return 1;
}

int decryptR0B0TData(const uint8_t *pCryptoFactor, int nCryptoFactorLen, const uint8_t *pCipher, int nCipherLen,
                     uint8_t *pOutData, int *pulOutLen) {
    if (!pCryptoFactor || nCryptoFactorLen <= 0 || nCipherLen < 0 || nCipherLen % BLOCK || (nCipherLen && !pCipher)
        || !pOutData || !pulOutLen)
        return 0;
    uint8_t rk[ROUNDS][HALF], plain[BLOCK];
    key_schedule(pCryptoFactor, nCryptoFactorLen, rk);
    int len = 0;
    for (int b = 0; b < nCipherLen / BLOCK; b++) {
        crypt_block(rk, pCipher + b * BLOCK, plain, 1);
        int n = BLOCK;
        while (n > 0 && plain[n - 1] == 0) n--;
        if (len + n > *pulOutLen) return -1;
        memcpy(pOutData + len, plain, n);
        len += n;
    }
    *pulOutLen = len;
    return 1;
}
