/*
 * Checks the values read from the connector.properties on the test classpath.
 */
package welvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Tests that the shipped connector.properties is read.
 */
public class ModuleConfigurationTest {

    @Test
    public void readsTheShippedFile() {
        ModuleConfiguration configuration = ModuleConfiguration.instance();

        assertTrue(configuration.isTestMode());
        assertEquals("org.h2.Driver", configuration.getTestJdbcDriverClass());
        // DB_CLOSE_DELAY=-1 keeps H2's in-memory db1 alive after its last connection closes.
        // Because of it, later connections see the seeded data.
        assertEquals("jdbc:h2:mem:db1;DB_CLOSE_DELAY=-1", configuration.getTestJdbcConnectionUrl());
        assertEquals("SELECT * FROM player", configuration.getTestDbQuery());
    }
}
