/*
 * Severity levels of protocol messages, each paired with the integer code the database holds;
 * fromTypeCode reverses the pairing through a map built once at class load.
 */
package com.syratec.model;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum MessageSeverityType {
    INFO(1),
    WARNING(2),
    ERROR(3);

    private static final Map<Integer, MessageSeverityType> typeCodesMap;

    static {
        // toMap rejects duplicate keys, so every constant needs its own code; fromTypeCode(3)
        // gives ERROR and fromTypeCode(4) gives null.
        typeCodesMap = Arrays.asList(values())
                .stream()
                .collect(Collectors.toMap(MessageSeverityType::getTypeCode, Function.identity()));
    }

    private final int typeCode;

    MessageSeverityType(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getTypeCode() {
        return typeCode;
    }

    /**
     * Returns null for an unknown code.
     */
    public static MessageSeverityType fromTypeCode(int typeCode) {
        return typeCodesMap.get(typeCode);
    }
}
