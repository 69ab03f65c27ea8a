/*
 * One protocol of a mail server, naming its OAuth client profile by client_id and holding the
 * messages shown for it.
 */
package com.syratec.model;

import java.util.ArrayList;
import java.util.List;

public class MailServerProtocol {
    private Long id;
    /**
     * Stored as an integer code; in the tests IMAPS is 3, SMTP is -1 and EXCHANGE is 8.
     */
    private MailProtocolType protocol;
    /**
     * The client_id of the profile, not its database id.
     */
    private String oauthClientProfile;
    /**
     * Starts empty and has no setter, so getMessages never returns null.
     */
    private List<MailServerProtocolMessage> messages = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public MailProtocolType getProtocol() {
        return protocol;
    }

    public void setProtocol(MailProtocolType protocol) {
        this.protocol = protocol;
    }

    public String getOauthClientProfile() {
        return oauthClientProfile;
    }

    public void setOauthClientProfile(String oauthClientProfile) {
        this.oauthClientProfile = oauthClientProfile;
    }

    public void addMessage(MailServerProtocolMessage message) {
        messages.add(message);
    }

    public List<MailServerProtocolMessage> getMessages() {
        return messages;
    }
}
