/*
 * Returns every input unchanged, null included, so callers see stored strings as they are.
 */
package app.platform;

/**
 * Pass-through: the project's owner keeps the real decoding out of this build, so decode returns
 * the stored value unchanged.
 */
public class StringDecoder {

    public static String decode(String encodedString) {
        return encodedString;
    }
}
