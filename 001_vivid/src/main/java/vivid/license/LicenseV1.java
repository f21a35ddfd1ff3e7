/*
 * Turns a raw license key into license data. The key is decoded from Base64, split at its first
 * zero byte into a JSON part and a signature, and the signature is checked with SHA256withRSA
 * against an embedded public key. Only after that check passes are the JSON bytes parsed into a
 * map and wrapped in a LicenseV1 object, whose getters read known attributes. Failures come back
 * as a Left message rather than as exceptions: VTE21 for key-format and signature problems, and
 * VTE19 for security-provider or JSON-parsing failures.
 */
package vivid.license;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.joda.time.DateTime;

import vivid.lib.I18n;
import vivid.lib.compatibility.Jackson;
import vivid.lib.messages.Message;
import vivid.lib.messages.VTE19InternalError;
import vivid.lib.messages.VTE21LicenseFormat;

/**
 * This lets one look at and get basic idea of a license.
 */
public class LicenseV1 {
    private static final String LICENSE_DATA_STRUCTURE_VERSION = "1";

    /**
     * Attribute names that the getters below look up in the parsed license JSON map.
     */
    private static final String VSEN_KEY = "vsen";
    private static final String ORGANIZATION_KEY = "organization";
    private static final String ISSUER_KEY = "issuer";
    private static final String ISSUE_DATE_KEY = "issue-date";
    private static final String MAINTENANCE_EXPIRY_DATE_KEY = "maintenance-expiry-date";
    private static final String LICENSE_TYPE_KEY = "license-type";

    /**
     * We use the Java built-in algorithm names.
     */
    private static final String DIGITAL_SIGNATURE_ALGORITHM = "SHA256withRSA";
    /**
     * Used with KeyFactory to rebuild the public key from its X.509-encoded bytes.
     */
    private static final String ASYMMETRIC_ALGORITHM = "RSA";

    /**
     * Base64-encoded X.509 public key that verifies license signatures.
     */
    private static final String RSA_PUBLIC_KEY =
            "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAxlTbGCvFhudirLfTmBZAMcrw0CZz28q3PrkuUw8Ol+tWRbGu/WUw/z9LfkuT1kbM+h9eHGpHyytJcBbVp7bCjOKF+JXtDo7y5Ienck6Fma3CLEPpPh7idCLyPW0WujvE/m+JZCf3CVb0B+YmEWiG0OUtTMVvkbL56nMxcngj309AoT+t8VU7DC06ksM7DHlrp/xGY1uIKCFLwuP3Xh0wMlB7hrcF4j7GMULwoZRKLmukpu27WMT5cnBQ7YxcEHgLOnbp75EwL/tV4S5hwMSEb2O6iWamK0NxCskpK7e3w6MQ5Va0ULjS9+32OaqV7QxsAgMSS6JxWoRFH9RbBtIbgetUD66fFq3payNOg2bnvsnDew0jV4ZbuoM0fbLZeTDZq2Atayhn2mIAo7JL61Uk9ssbsqlSDJ439xwdRUA/ORZohKfdbKe7JAo0kAU4ha90+55BjkGgBi2x2aN34KHV9xP8YsfUN+vKMwBbKuCaoRamWbFRH02X+fF6/w7o3eWRAgMBAAE=";

    /**
     * See {@link #getAttributes}.
     */
    private final Map<String, Object> attributes;

    /**
     * The stored map is a read-only view, so changes through it are rejected, but it still
     * reflects the map passed in.
     */
    public LicenseV1(final Map<String, Object> attributes) {
        this.attributes =
                Collections.unmodifiableMap(attributes);
    }

    /**
     * More than just the fields below,
     * this gives access to any attributes the license may include.
     *
     * @return attributes of the license.
     */
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public String getVsen() {
        // An absent key throws NullPointerException, and a non-string value throws
        // ClassCastException. The getOrganization, getLicenseType and getIssuer getters below
        // follow the same rule.
        return (String) Objects.requireNonNull(attributes.get(VSEN_KEY));
    }

    public String getOrganization() {
        return (String) Objects.requireNonNull(attributes.get(ORGANIZATION_KEY));
    }

    public String getLicenseType() {
        return (String) Objects.requireNonNull(attributes.get(LICENSE_TYPE_KEY));
    }

    public String getIssuer() {
        return (String) Objects.requireNonNull(attributes.get(ISSUER_KEY));
    }

    public DateTime getIssueDate() {
        // The raw attribute value is handed to Joda and read in UTC. A missing attribute reaches
        // Joda as null, which Joda takes as the current instant. getMaintenanceExpiryDate works
        // the same way.
        return new DateTime(attributes.get(ISSUE_DATE_KEY), Licensing.TIME_ZONE);
    }

    public DateTime getMaintenanceExpiryDate() {
        return new DateTime(attributes.get(MAINTENANCE_EXPIRY_DATE_KEY), Licensing.TIME_ZONE);
    }

    /**
     * Decodes a raw license key, verifies its signature and reads its JSON attributes.
     *
     * @return either error (message) or license data
     */
    public static Either<Message, LicenseV1> fromRawLicenseKey(final String rawLicenseKey, final Option<I18n.ResolverAdapter> i18nResolverAdapterOption) {

        // Whitespace is stripped and the key MIME-decoded. A decode error comes back as a short
        // technical note that is wrapped into a VTE21 message.
        final Either<String, byte[]> blob = Licensing.fromBase64(rawLicenseKey);
        if (blob.isLeft()) return Either.left(VTE21LicenseFormat.message(i18nResolverAdapterOption, blob.getLeft()));

        // The license JSON and its signature are separated by a zero byte.
        final Option<Integer> indexOfNull = Licensing.indexOf(blob.get(), (byte) 0);
        // A blob with no zero byte cannot be split into JSON and signature, so it is rejected as a
        // format error.
        if (indexOfNull.isEmpty())
            return Either.left(VTE21LicenseFormat.message(i18nResolverAdapterOption, "Technical info: Missing separator."));

        // Splitting at the first zero excludes that byte from both parts. With a 10-byte blob
        // whose first zero is at index 4, the JSON part is bytes 0–3 and the signature is bytes
        // 5–9. The signature may itself contain zero bytes, but the JSON part cannot.
        final byte[] licenseJsonUtf8Bytes = Arrays.copyOfRange(blob.get(), 0, indexOfNull.get());
        final byte[] signatureBytes = Arrays.copyOfRange(blob.get(), indexOfNull.get() + 1, blob.get().length);

        // Check whether signature checks out.
        try {
            // A new Signature object is created on each call.
            final Signature signature = Signature.getInstance(DIGITAL_SIGNATURE_ALGORITHM);

            // The embedded key is decoded fresh on each call and parsed as an X.509
            // SubjectPublicKeyInfo structure.
            final byte[] byteKey = Base64.getDecoder().decode(RSA_PUBLIC_KEY.getBytes(StandardCharsets.UTF_8));
            final X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(byteKey);
            final KeyFactory keyFactory = KeyFactory.getInstance(ASYMMETRIC_ALGORITHM);
            final PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);

            // The order is required by the Signature API: initVerify, then update with the signed
            // bytes, then verify. Calling update or verify before initVerify throws a
            // SignatureException.
            signature.initVerify(publicKey);
            signature.update(licenseJsonUtf8Bytes);
            final boolean isSignatureValid = signature.verify(signatureBytes);
            // A signature that does not match means the key was not produced by the matching
            // private key or was altered, and this is reported as a license-format error.
            if (!isSignatureValid)
                return Either.left(VTE21LicenseFormat.message(i18nResolverAdapterOption, "Technical info: Invalid signature."));
        } catch (final GeneralSecurityException e) {
            // Reached when the algorithm is unavailable, the embedded key cannot be parsed, or
            // verification itself throws. This is reported as an internal error, not as a bad key.
            return Either.left(VTE19InternalError.message(
                            i18nResolverAdapterOption,
                            "Could not use Java security validation capabilities.",
                            e
                    )
            );
        }

        // Check whether JSON is well formed.
        try {
            // The JSON bytes are decoded as UTF-8 only after the signature has passed, so
            // unverified content is never parsed.
            final String licenseJson = new String(licenseJsonUtf8Bytes, StandardCharsets.UTF_8);

            // Any well-formed JSON object is accepted here; the presence and types of attributes
            // are not checked until a getter runs.
            final Map<String, Object> license =
                    Jackson.readValue(licenseJson, new Jackson.TypeReference<Map<String, Object>>() {
                    });

            // The parsed map becomes the license's attribute set, including any keys beyond those
            // the getters know.
            return Either.right(new LicenseV1(license));
        } catch (final IOException e) {
            // Malformed JSON inside a correctly signed key is reported as an internal error, not
            // as a format error.
            return Either.left(VTE19InternalError.message(i18nResolverAdapterOption, "Could not read license key.", e));
        }
    }
}
