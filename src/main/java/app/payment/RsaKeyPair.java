/*
 * Lazily generates one 2048-bit RSA key pair and keeps it as a process-wide singleton, exposing
 * its modulus and exponents as BigIntegers. sign raises text to a caller-supplied decimal exponent
 * modulo a caller-supplied decimal modulus.
 */
package app.payment;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;

/**
 * The SDK's RSA key pair, whose public half goes to the host in the handshake (exponent, modulus).
 */
public class RsaKeyPair {
    /**
     * Created on the first getInstance call and reused by every later one.
     */
    private static RsaKeyPair instance;

    public BigInteger modulus;
    public BigInteger publicExponent;
    public BigInteger privateExponent;
    public BigInteger publicKey;
    public BigInteger privateKey;

    public static RsaKeyPair generate() throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        java.security.KeyPair pair = generator.generateKeyPair();
        RsaKeyPair keys = new RsaKeyPair();
        keys.modulus = ((RSAPublicKey) pair.getPublic()).getModulus();
        // publicKey and publicExponent refer to the same BigInteger, as do privateKey and
        // privateExponent on the next line.
        keys.publicKey = keys.publicExponent = ((RSAPublicKey) pair.getPublic()).getPublicExponent();
        keys.privateKey = keys.privateExponent = ((RSAPrivateKey) pair.getPrivate()).getPrivateExponent();
        return keys;
    }

    public static synchronized RsaKeyPair getInstance() throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The method is synchronized, so concurrent first calls still generate only one pair.
        if (instance == null) instance = generate();
        return instance;
    }

    /** The text raised to the exponent modulo the modulus (both decimal), as hex. */
    public String sign(String data, String exponent, String modulus, String encryptedPrivateKey, String encryptedModulus) {
        // The text's default-charset bytes are read as a positive number, for example "A" is 65;
        // with exponent "3" and modulus "187", 65^3 mod 187 = 109, returned as "6d" (no leading
        // zeros). Non-decimal exponent or modulus strings throw NumberFormatException.
        return new BigInteger(1, data.getBytes()).modPow(new BigInteger(exponent), new BigInteger(modulus)).toString(16);
    }
}
