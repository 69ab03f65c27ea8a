/*
 * A client credential whose secret is a password carried whole in the manifest.
 */
package com.syratec.model;

public class BasicClientAuthentication extends AbstractClientAuthentication {
    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
