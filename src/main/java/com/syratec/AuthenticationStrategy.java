package com.syratec;

/**
 * How a client authenticates; the constant's name is what the manifest and the database hold.
 */
public enum AuthenticationStrategy {
    MS_AZURE_CERTIFICATE,
    BASIC;

    /**
     * Returns null for any string that names no constant.
     */
    public static AuthenticationStrategy fromString(String strategy) {
        for (AuthenticationStrategy value : values()) {
            if (value.name().equals(strategy)) {
                return value;
            }
        }
        return null;
    }
}
