/*
 * Lists the license kinds, each with a label, an i18n banner key and two booleans derived from the
 * Flag values passed to it. valueForLabel maps a label string back to its constant through a map
 * built once from every constant.
 */
package vivid.license;

import io.vavr.collection.HashSet;
import io.vavr.collection.Map;
import io.vavr.collection.Set;
import io.vavr.collection.Stream;
import io.vavr.control.Option;

import java.util.function.Function;

public enum LicenseType {
    ACADEMIC(
            "academic",
            "vivid.trace.license-banner.academic-license",
            Flag.DISPLAY_BANNER,
            Flag.USABLE_AFTER_EXPIRATION),
    COMMERCIAL(
            "commercial",
            "vivid.trace.license-banner.commercial-license",
            Flag.USABLE_AFTER_EXPIRATION),
    DEMONSTRATION(
            "demonstration",
            "vivid.trace.license-banner.demonstration-license",
            Flag.DISPLAY_BANNER),
    NON_PROFIT(
            "non-profit",
            "vivid.trace.license-banner.non-profit-license",
            Flag.DISPLAY_BANNER,
            Flag.USABLE_AFTER_EXPIRATION),
    OPEN_SOURCE(
            "open-source",
            "vivid.trace.license-banner.open-source-license",
            Flag.DISPLAY_BANNER,
            Flag.USABLE_AFTER_EXPIRATION),
    TRIAL(
            "trial",
            "vivid.trace.license-banner.trial-license",
            Flag.DISPLAY_BANNER),;

    public final String label;
    public final String i18nKey;
    public final boolean displayBanner;
    public final boolean usableAfterExpiration;

    /**
     * The flags are varargs, so a constant may pass any number of them, and a repeated flag has no
     * extra effect. For example, COMMERCIAL passes only USABLE_AFTER_EXPIRATION, so its
     * displayBanner is false and its usableAfterExpiration is true.
     */
    LicenseType(final String label, final String i18nKey, final Flag... flags) {
        this.label = label;
        this.i18nKey = i18nKey;
        final Set<Flag> fs = HashSet.of(flags);
        displayBanner = fs.contains(Flag.DISPLAY_BANNER);
        usableAfterExpiration = fs.contains(Flag.USABLE_AFTER_EXPIRATION);
    }

    /**
     * Declared after the constants, so values() is already filled when this map is built from each
     * label to its constant.
     */
    private static final Map<String, LicenseType> BY_LABEL =
            Stream.of(LicenseType.values())
                    .toMap(t -> t.label, Function.identity());

    /**
     * Exact, case-sensitive lookup: "trial" yields Some(TRIAL), while "Trial", an unknown label,
     * or a label with extra whitespace yields None.
     */
    public static Option<LicenseType> valueForLabel(String label) {
        return BY_LABEL.get(label);
    }
}
