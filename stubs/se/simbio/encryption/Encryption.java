// Stand-in for se.simbio.encryption.Encryption (the "Encryption" library, not served by the registry).
// It decodes nothing: both calls give null, as a failed decryption or encryption does.
package se.simbio.encryption;

public class Encryption {

    private Encryption() {
    }

    public static Encryption getDefault(String key, String salt, byte[] iv) {
        return new Encryption();
    }

    /** Gives null, as the library does when a text cannot be decrypted. */
    public String decryptOrNull(String data) {
        return null;
    }

    /** Gives null, as the library does when a text cannot be encrypted. */
    public String encryptOrNull(String data) {
        return null;
    }
}
