/*
 * Stand-in for the com.re.common database library, which cannot be had: one JDBC connection with
 * the members that the program calls.
 */
package com.re.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ODBCAccess {

    private Connection connection;

    /**
     * @return false when the connection cannot be opened
     */
    public boolean ConnectToDataSource(ODBCDataSource dataSource) {
        try {
            connection = DriverManager.getConnection(dataSource.getUrl(), dataSource.getUser(), dataSource.getPassword());
            return true;
        } catch (SQLException e) {
            System.err.println("Connect failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * The connection, for statements with parameters.
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * A scrollable result set; closing it closes its statement.
     */
    public ResultSet Select(String sql) throws SQLException {
        Statement statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        statement.closeOnCompletion();
        return statement.executeQuery(sql);
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        connection.setAutoCommit(autoCommit);
    }

    /**
     * @return false when the commit fails
     */
    public boolean commit() {
        try {
            connection.commit();
            return true;
        } catch (SQLException e) {
            System.err.println("Commit failed: " + e.getMessage());
            return false;
        }
    }

    public void rollback() throws SQLException {
        connection.rollback();
    }

    public void Disconnect() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            System.err.println("Disconnect failed: " + e.getMessage());
        }
        connection = null;
    }
}
