package com.syratec;

import com.re.common.ODBCAccess;
import com.syratec.db.vault.VaultAccess;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * Statements on the connection of the running transaction, which {@link BasicTransactionTemplate}
 * puts into {@link #odbcAccessHolder}. Values go in as statement parameters.
 */
public class DataAccess {

    public static final ThreadLocal<ODBCAccess> odbcAccessHolder = new ThreadLocal<>();

    /**
     * Maps the current row of a result set; may return null.
     */
    @FunctionalInterface
    public interface RowMapper<T> {
        T map(ResultSet resultSet) throws Exception;
    }

    private static PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement statement = odbcAccessHolder.get().getConnection().prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    public static <T> List<T> dbQueryForList(String sql, RowMapper<T> mapper, Object... params) throws Exception {
        List<T> result = new ArrayList<>();
        try (PreparedStatement statement = prepare(sql, params); ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                result.add(mapper.map(resultSet));
            }
        }
        return result;
    }

    /**
     * @return the first row mapped, or null when there is none
     */
    public static <T> T dbQuery(String sql, RowMapper<T> mapper, Object... params) throws Exception {
        try (PreparedStatement statement = prepare(sql, params); ResultSet resultSet = statement.executeQuery()) {
            return resultSet.next() ? mapper.map(resultSet) : null;
        }
    }

    public static int dbUpdate(String sql, Object... params) throws SQLException {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        }
    }

    /**
     * @return the column as the given type, or null for SQL NULL
     */
    public static <T> T getObjectOrNull(ResultSet resultSet, String column, Class<T> type) throws SQLException {
        T value = resultSet.getObject(column, type);
        return resultSet.wasNull() ? null : value;
    }

    public static Instant toInstant(Long epochSeconds) {
        return epochSeconds == null ? null : Instant.ofEpochSecond(epochSeconds);
    }

    public static Long getLastInsertId() throws Exception {
        return dbQuery("SELECT LAST_INSERT_ID()", resultSet -> resultSet.getLong(1));
    }

    /**
     * @return the vault of the secrets that belong to no tenant
     */
    public static VaultAccess createVault() {
        return new VaultAccess(null);
    }

    public static VaultAccess createVault(Long tenantId) {
        return new VaultAccess(tenantId);
    }
}
