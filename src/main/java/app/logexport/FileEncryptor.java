/*
 * Encrypts a file for the holder of an RSA private key: a random AES key encrypts the content in
 * CBC mode, and the RSA public key wraps that AES key with OAEP. The factories turn hex or
 * BigInteger key parts into an RSAPublicKey, build the RSA cipher first, size the AES key from it,
 * then build the AES cipher. One instance keeps a single AES key and re-initialises its shared
 * ciphers in every encryptFile call, so calls on one instance must not overlap.
 */
package app.logexport;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import okio.Okio;

public final class FileEncryptor {
    private final Cipher rsaCipher;
    private final SecretKey aesKey;
    private final Cipher aesCipher;

    public FileEncryptor(Cipher rsaCipher, SecretKey aesKey, Cipher aesCipher) {
        this.rsaCipher = rsaCipher;
        this.aesKey = aesKey;
        this.aesCipher = aesCipher;
    }

    private static Cipher createRsaCipher(RSAPublicKey publicKey) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        var cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        var params = new OAEPParameterSpec(
                "SHA-256",
                "MGF1",
                new MGF1ParameterSpec("SHA-256"),
                PSource.PSpecified.DEFAULT);
        // WRAP_MODE is what lets encryptFile call wrap(aesKey); whoever unwraps must use the same
        // SHA-256 hash and SHA-256 MGF1 settings.
        cipher.init(Cipher.WRAP_MODE, publicKey, params);
        return cipher;
    }

    private static SecretKey generateAesKey(Cipher rsaCipher) throws NoSuchAlgorithmException {
        // getOutputSize(0) is the RSA block length in bytes, and that number is passed as the AES
        // key length: a 2048-bit modulus gives min(256, 256) = 256, while a 1024-bit modulus gives
        // 128.
        var requiredAesKeySize = Math.min(rsaCipher.getOutputSize(0), 256);
        var aesKeyGenerator = KeyGenerator.getInstance("AES");
        aesKeyGenerator.init(requiredAesKeySize);
        return aesKeyGenerator.generateKey();
    }

    private static Cipher createAesCipher(SecretKey aesKey) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        var cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey);
        return cipher;
    }

    public static FileEncryptor fromHex(String modulus, String exponent) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        return FileEncryptor.fromModulusExponent(
                new BigInteger(modulus, 16),
                new BigInteger(exponent, 16));
    }

    public static FileEncryptor fromModulusExponent(BigInteger modulus, BigInteger exponent) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        var spec = new RSAPublicKeySpec(modulus, exponent);
        var publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec);
        return create(publicKey);
    }

    public static FileEncryptor create(RSAPublicKey publicKey) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        var rsaCipher = createRsaCipher(publicKey);
        var aesKey = generateAesKey(rsaCipher);
        var aesCipher = createAesCipher(aesKey);
        return new FileEncryptor(rsaCipher, aesKey, aesCipher);
    }

    // Result:
    //   `xxx.yyy` -> `xxx.enc`
    //   `xxx` -> `xxx.enc`
    private static File replaceExtension(File file) {
        var parent = file.getParentFile();
        var name = file.getName();
        var i = name.lastIndexOf('.');
        var noext = i == -1 ? name : name.substring(0, i);
        // When the only dot is the first character, as in .profile, noext is empty, so the whole
        // name is kept and .profile.enc results; a.b.c becomes a.b.enc because only the last dot
        // counts.
        var enc = noext.isEmpty() ? name + ".enc" : noext + ".enc";
        return new File(parent, enc);
    }

    // Output layout: RSA-wrapped AES key, then the IV, then the AES-encrypted content.
    public File encryptFile(File inputFile) throws IOException, InvalidKeyException, IllegalBlockSizeException {
        var outputFile = replaceExtension(inputFile);
        // Re-initialising without parameters restarts CBC with an IV the provider picks, so each
        // output file gets its own IV while the AES key stays the same.
        aesCipher.init(Cipher.ENCRYPT_MODE, aesKey);

        try (var fin = Okio.buffer(Okio.source(inputFile));
             var fos = Okio.buffer(Okio.sink(outputFile));
             var cipherStream = Okio.cipherSink(fos, aesCipher)) {
            // The wrapped key and the IV go straight to fos before any content passes through
            // cipherStream, so the header is one RSA block plus 16 IV bytes, for example 256 + 16
            // for a 2048-bit key.
            var wrappedKey = rsaCipher.wrap(aesKey);
            fos.write(wrappedKey);
            var iv = aesCipher.getIV();  // getIV may return null
            fos.write(iv);
            fin.readAll(cipherStream);
        }

        return outputFile;
    }
}
