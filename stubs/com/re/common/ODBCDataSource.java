/*
 * Stand-in for the com.re.common database library, which cannot be had: it only holds what
 * ODBCAccess needs to open a JDBC connection.
 */
package com.re.common;

public class ODBCDataSource {

    private final String url;
    private final String user;
    private final String password;

    public ODBCDataSource(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
