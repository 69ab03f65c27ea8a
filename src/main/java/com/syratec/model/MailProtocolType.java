/*
 * Mail protocol kinds keyed by numeric type codes, with reverse lookup from a code.
 */
package com.syratec.model;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum MailProtocolType {
    SMTP(-1),
    IMAP(1),
    POP3(2),
    IMAPS(3),
    POP3S(4),
    EXCHANGE_WEBMAIL(5),
    EXCHANGE(8);

    private static final Map<Integer, MailProtocolType> typeCodesMap;

    static {
        // toMap rejects duplicate keys, so every type code must stay distinct or class
        // initialisation fails.
        typeCodesMap = Arrays.asList(values())
                .stream()
                .collect(Collectors.toMap(MailProtocolType::getTypeCode, Function.identity()));
    }

    private final int typeCode;

    MailProtocolType(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getTypeCode() {
        return typeCode;
    }

    /**
     * Codes with no constant, such as 0 or 6, return null.
     */
    public static MailProtocolType fromTypeCode(int typeCode) {
        return typeCodesMap.get(typeCode);
    }
}
