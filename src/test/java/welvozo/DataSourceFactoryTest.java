/*
 * Exercises the DataSourceFactory singleton and its LimitedCapacityMap. The pools stay in the
 * singleton across tests, so each test uses its own in-memory database names.
 */
package welvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.Test;

/**
 * Tests the pool per connection params and the limit on pools kept.
 */
public class DataSourceFactoryTest {

    @Test
    public void equalParamsShareOnePoolWhoseConnectionsWork() throws Exception {
        DataSourceFactory factory = DataSourceFactory.instance();
        DataSource pool = factory.getDataSource(new ConnectionParams("org.h2.Driver", "jdbc:h2:mem:pooltest", "sa", ""));

        // A fresh but equal params object must return the very same pool, which relies on
        // ConnectionParams equality.
        assertSame(pool, factory.getDataSource(new ConnectionParams("org.h2.Driver", "jdbc:h2:mem:pooltest", "sa", "")));
        // Params that differ only in the URL must give a separate pool.
        assertNotSame(pool, factory.getDataSource(new ConnectionParams("org.h2.Driver", "jdbc:h2:mem:other", "sa", "")));
        // H2 creates the in-memory database on first connect, so this proves the pool really
        // connects.
        try (Connection connection = pool.getConnection();
                ResultSet rs = connection.createStatement().executeQuery("SELECT 1")) {
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
        }
    }

    @Test
    public void eleventhPutDropsTheFirstKey() {
        // The map holds 10 entries, so the 11th put (key 10) must push out key 0, the oldest
        // entry, and the size stays at 10.
        Map<Integer, String> map = new DataSourceFactory.LimitedCapacityMap<>(10);
        for (int i = 0; i < 11; i++) {
            map.put(i, "pool" + i);
        }

        assertFalse(map.containsKey(0));
        assertEquals(10, map.size());
        for (int i = 1; i < 11; i++) {
            assertTrue(map.containsKey(i));
        }
    }

    @Test
    public void eleventhPoolClosesTheOneMadeFirst() throws Exception {
        DataSourceFactory factory = DataSourceFactory.instance();
        // The cast shows the factory hands out DBCP BasicDataSource pools. Closing the borrowed
        // connection returns it to the pool as one idle connection.
        BasicDataSource first = (BasicDataSource) factory.getDataSource(new ConnectionParams("org.h2.Driver", "jdbc:h2:mem:evict0", "sa", ""));
        first.getConnection().close();
        // This adds ten more distinct URLs (evict1 to evict10), eleven new pools in all. That is
        // enough to push evict0 out of a 10-entry map even if older pools are still held.
        for (int i = 1; i < 11; i++) {
            factory.getDataSource(new ConnectionParams("org.h2.Driver", "jdbc:h2:mem:evict" + i, "sa", ""));
        }

        // Eviction must close the pool itself, not just forget it, which also releases its idle
        // connection.
        assertTrue(first.isClosed());
        assertEquals(0, first.getNumIdle());
    }
}
