package cz.jalsanex.passwordEncryptor;

/**
 * Same key derivation and cipher as the kiosk, so values encrypted here decrypt there.
 */
public class MySecretKey extends cz.jalsanex.spagetka.utils.MySecretKey {
}
