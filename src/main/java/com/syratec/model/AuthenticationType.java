/*
 * Pairs each authentication type with the integer code held in the database, and reverses that
 * pairing through a map built once when the class loads.
 */
package com.syratec.model;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum AuthenticationType {
    PASSWORD(1),
    OAUTH2(2);

    private static final Map<Integer, AuthenticationType> typeCodesMap;

    static {
        // Collectors.toMap throws on a duplicate key, so two constants with the same code would
        // make class initialization fail.
        typeCodesMap = Arrays.asList(values())
                .stream()
                .collect(Collectors.toMap(AuthenticationType::getTypeCode, Function.identity()));
    }

    private final int typeCode;

    AuthenticationType(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getTypeCode() {
        return typeCode;
    }

    /**
     * Returns null for an unknown code.
     */
    public static AuthenticationType fromTypeCode(int typeCode) {
        return typeCodesMap.get(typeCode);
    }
}
