/*
 * Checks that raw licence keys that can't be read are refused with the VTE-21 format code.
 */
package vivid.trace.license;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.vavr.control.Option;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class VividIssuedLicenseTest {

    private static String codeOf(final String rawLicenseKey) {
        // The result is a vavr Either with the refusal on its left. getLeft throws if the key were
        // accepted, which would fail the test.
        return VividIssuedLicense.fromRawLicenseKey(rawLicenseKey, Option.none(), Option.none(), null)
                .getLeft().getCodeOption().get();
    }

    @Test
    void malformedKeysAreRefusedWithTheFormatMessage() {
        // Not Base64 at all, and Base64 without the separator between licence and signature.
        assertEquals("VTE-21", codeOf("not a licence key!"));
        // "{}" encodes to valid Base64, so this refusal comes from the missing separator, not from
        // decoding.
        assertEquals("VTE-21", codeOf(Base64.getEncoder().encodeToString("{}".getBytes(StandardCharsets.UTF_8))));
    }
}
