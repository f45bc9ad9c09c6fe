/*
 * Holds one RSA cipher with PKCS#1 padding, plus the server's public key for encrypting and the
 * client's private key for decrypting, both set by ClientGUI.
 */
package clientSide;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public final class RsaCipher{
	PublicKey publicKey;
	PrivateKey privateKey;
	Cipher cipher;

	public RsaCipher() throws NoSuchAlgorithmException, NoSuchPaddingException{
		this.cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	}
}
