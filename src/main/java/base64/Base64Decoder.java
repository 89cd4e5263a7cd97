/*
 * Holds a static decode that never returns: every call throws Base64DecoderException, whatever
 * source is, so every caller always takes its failure path.
 */
package base64;

import com.aldabex.take.notes.billing.Base64DecoderException;

/**
 * Decodes the Base64 parts that the billing key and the licence app's certificate hashes are kept in.
 * Those values are the app's own hidden strings, so this build does not decode them: every call is
 * refused, and the checks that read them (the Play purchase signature, the licence app's signing
 * certificate) refuse in turn.
 */
public final class Base64Decoder {

    private Base64Decoder() {
    }

    public static byte[] decode(String source) throws Base64DecoderException {
        throw new Base64DecoderException("hidden values are not decoded in this build");
    }
}
