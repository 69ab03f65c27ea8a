/*
 * A message attached to a mail-server protocol, carrying its severity, its authentication type and
 * the span of instants during which it is active.
 */
package com.syratec.model;

import java.time.Instant;

public class MailServerProtocolMessage {
    private Long id;
    private String message;
    /**
     * Stored as the enum's type code, for example WARNING as 2.
     */
    private MessageSeverityType messageSeverity;
    /**
     * Stored as the enum's type code, for example OAUTH2 as 2 and PASSWORD as 1.
     */
    private AuthenticationType authenticationType;
    /**
     * In the tests this is written in the manifest as an ISO instant ending in Z, and it is read
     * back from the database as the same UTC wall-clock time with no zone; exports order messages
     * by this value.
     */
    private Instant activeFrom;
    private Instant activeTo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public MessageSeverityType getMessageSeverity() {
        return messageSeverity;
    }

    public void setMessageSeverity(MessageSeverityType messageSeverity) {
        this.messageSeverity = messageSeverity;
    }

    public AuthenticationType getAuthenticationType() {
        return authenticationType;
    }

    public void setAuthenticationType(AuthenticationType authenticationType) {
        this.authenticationType = authenticationType;
    }

    public Instant getActiveFrom() {
        return activeFrom;
    }

    public void setActiveFrom(Instant activeFrom) {
        this.activeFrom = activeFrom;
    }

    public Instant getActiveTo() {
        return activeTo;
    }

    public void setActiveTo(Instant activeTo) {
        this.activeTo = activeTo;
    }
}
