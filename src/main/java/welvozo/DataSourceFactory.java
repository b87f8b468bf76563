/*
 * Hands out one shared connection pool per distinct set of connection parameters, building each
 * pool the first time its parameters are requested. The parameters act as map keys, so two
 * requests share a pool only when their ConnectionParams are equal by equals and hashCode.
 * getDataSource first looks the pool up without locking and only takes the private lock to build
 * one, and the bounded map caps how many pools stay open.
 */
package welvozo;

import com.ontometrics.qvx.logging.LogUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

public class DataSourceFactory {

    private static final DataSourceFactory instance = new DataSourceFactory();

    private DataSourceFactory() {

    }

    private final Object lock = new Object();

    public static DataSourceFactory instance() {
        return instance;
    }

    /**
     * Holds at most 10 pools in insertion order, so adding an eleventh closes and drops the one
     * created first. Synchronized, as it is read outside the lock.
     */
    private final Map<ConnectionParams, BasicDataSource> dataSourceStore = Collections.synchronizedMap(new LimitedCapacityMap<>(10));

    public DataSource getDataSource(ConnectionParams connectionParams) {

        // Fast path with no lock; the synchronized map makes this single get thread-safe on its
        // own.
        BasicDataSource dataSource = dataSourceStore.get(connectionParams);
        if (dataSource == null) {
            synchronized (lock) {
                // Checked again under the lock because another thread may have built and stored a
                // pool for the same parameters after the first check.
                dataSource = dataSourceStore.get(connectionParams);
                if (dataSource == null) {
                    dataSource = new BasicDataSource();

                    dataSource.setDriverClassName(connectionParams.getDriverClassName());
                    dataSource.setUsername(connectionParams.getUsername());
                    dataSource.setPassword(connectionParams.getPassword());
                    dataSource.setUrl(connectionParams.getUrl());

                    // Each pool allows up to 40 open connections, keeps at most 15 idle, and opens
                    // 5 when it is first initialized.
                    dataSource.setMaxActive(40);
                    dataSource.setMaxIdle(15);
                    dataSource.setInitialSize(5);
                    dataSource.setValidationQuery("SELECT 1");

                    dataSourceStore.put(connectionParams, dataSource);
                }
            }
        }
        return dataSource;
    }

    public static class LimitedCapacityMap<K, V> extends LinkedHashMap<K, V> {

        private static final long serialVersionUID = -8059356579604875721L;

        private int maximumCapacity;

        public LimitedCapacityMap(int maximumCapacity) {
            super();
            this.maximumCapacity = maximumCapacity;
        }

        /**
         * LinkedHashMap calls this after each put; returning true removes the eldest entry, so
         * size never stays above maximumCapacity. A removed pool is closed first.
         */
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // With a capacity of 10, the eleventh put leaves size at 11, so full is true and the
            // first-inserted entry goes.
            boolean full = size() > maximumCapacity;
            // Only pool values are closed, so the map still works for other value types.
            if (full && eldest.getValue() instanceof BasicDataSource) {
                try {
                    ((BasicDataSource) eldest.getValue()).close();
                } catch (SQLException e) {
                    // A failed close is only logged; full is still returned, so the entry is
                    // removed anyway.
                    LogUtil.logError("Failed to close evicted pool", e);
                }
            }
            return full;
        }

    }
}
