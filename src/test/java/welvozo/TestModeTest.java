/*
 * Both tests reach the in-memory H2 database db1 that the configured URL names. The seeding check
 * connects straight through DriverManager, while the example goes through the pool and prints rows
 * to a captured stdout.
 */
package welvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import welvozo.testmode.EmbeddedH2Database;

/**
 * Tests the embedded H2 database and the test-mode query of the example. Both share the JVM's
 * static state, so they run in name order: the database is checked before the example fills it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TestModeTest {

    @Test
    public void embeddedDatabaseIsFilledOnceForTheH2DriverOnly() throws SQLException {
        // With a non-H2 driver class, nothing should be created, so the PLAYER table must be
        // missing.
        EmbeddedH2Database.initIfNeeded("org.postgresql.Driver");
        try (Connection connection = connect();
                ResultSet tables = connection.getMetaData().getTables(null, null, "PLAYER", null)) {
            assertFalse(tables.next());
        }

        EmbeddedH2Database.initIfNeeded(EmbeddedH2Database.H2_JDBC_DRIVER_CLASS);
        List<String> names = names();
        // 25 rows ordered by id, from "Aaron, Hank" at index 0 to index 24.
        assertEquals(25, names.size());
        assertEquals("Aaron, Hank", names.get(0));
        assertEquals("Tchaikovsky, Pyotr Ilyich", names.get(24));

        EmbeddedH2Database.initIfNeeded(EmbeddedH2Database.H2_JDBC_DRIVER_CLASS);
        // An identical list after the second call shows that it neither inserted rows again nor
        // changed them.
        assertEquals(names, names());
    }

    @Test
    public void exampleRunsTheConfiguredQueryThroughThePool() throws SQLException {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The example prints with System.out, so stdout is swapped for an in-memory buffer.
        System.setOut(new PrintStream(printed));
        try {
            ConnectorExample.main(new String[0]);
        } finally {
            // Restoring in finally keeps later tests printing to the real stdout even if main
            // throws.
            System.setOut(out);
        }

        String[] lines = printed.toString().split("\\R");
        // \R matches any line break. The expected 26 lines are the header plus the 25 seeded rows,
        // and they depend on test mode being on in the properties.
        assertEquals(26, lines.length);
        assertEquals("ID\tPERSON_NAME\tEXPERIENCE\tDOB\tBALANCE", lines[0]);
        assertTrue(lines[1].startsWith("0\tAaron, Hank\t"));
    }

    private static Connection connect() throws SQLException {
        // This opens the same named in-memory database as the configured URL, only without its
        // DB_CLOSE_DELAY option.
        return DriverManager.getConnection("jdbc:h2:mem:db1", "sa", "");
    }

    private static List<String> names() throws SQLException {
        List<String> names = new ArrayList<>();
        try (Connection connection = connect();
                ResultSet rs = connection.createStatement().executeQuery("SELECT person_name FROM player ORDER BY id")) {
            while (rs.next()) {
                names.add(rs.getString(1));
            }
        }
        return names;
    }
}
