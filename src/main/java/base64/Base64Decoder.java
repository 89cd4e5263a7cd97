package base64;

import com.aldabex.take.notes.billing.Base64DecoderException;

import java.util.Base64;

/**
 * Decodes standard Base64 text. Line breaks and other whitespace in the input are skipped.
 */
public final class Base64Decoder {

    private Base64Decoder() {
    }

    public static byte[] decode(String source) throws Base64DecoderException {
        try {
            return Base64.getDecoder().decode(source.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
