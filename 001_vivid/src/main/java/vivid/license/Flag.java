/*
 * Names license-type properties; LicenseType's constructor turns each flag it receives into a
 * boolean field.
 */
package vivid.license;

enum Flag {
    DISPLAY_BANNER,
    USABLE_AFTER_EXPIRATION,
}
