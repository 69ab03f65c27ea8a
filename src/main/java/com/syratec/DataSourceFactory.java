package com.syratec;

import com.re.common.ODBCDataSource;

/**
 * Builds the data source from the settings in {@link Configuration}.
 */
public class DataSourceFactory {

    public static ODBCDataSource create() {
        return new ODBCDataSource(Configuration.get(Configuration.DATABASE_URL), Configuration.get(Configuration.DATABASE_USER),
                Configuration.get(Configuration.DATABASE_PASSWORD));
    }
}
