/*
 * STAND-IN, not the app's real AESHelper. The real one decrypts the app's own hidden server
 * address (Home's GetDetailwithframes); by the owner's rule no working decoder is written here,
 * so both calls refuse. Home then gets a null URL and takes its fallback path.
 */
package fc.info.appdata;

/**
 * Both methods always throw, so every caller has to handle the Exception, and no text ever comes
 * back.
 */
public class AESHelper {

    public static String encrypt(String key, String text) throws Exception {
        throw new Exception("AESHelper is a stand-in: no cipher is written here");
    }

    public static String decrypt(String key, String text) throws Exception {
        throw new Exception("AESHelper is a stand-in: no decoder is written here");
    }
}
