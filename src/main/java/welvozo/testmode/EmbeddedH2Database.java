/*
 * Creates an in-memory H2 database once per JVM and seeds a player table with 25 random rows.
 * initIfNeeded acts only for the H2 driver name and only until an outcome is recorded. It goes
 * through getInstance, whose synchronized lazy construction runs init to create the table, fill it
 * and close its resources.
 */
package welvozo.testmode;

import com.ontometrics.qvx.logging.LogUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Random;

import org.apache.commons.dbutils.DbUtils;

/**
 * In-memory H2 database holding a table of sample player data.
 */
public class EmbeddedH2Database {

    public static final String H2_JDBC_DRIVER_CLASS="org.h2.Driver";
    private static EmbeddedH2Database INSTANCE;

    /**
     * Tri-state: null means no attempt yet, and true or false records the outcome of
     * initIfNeeded's attempt.
     */
    private static Boolean successfullyInitialized;

    private EmbeddedH2Database() throws ClassNotFoundException, SQLException {
        init();
    }

    public static void initIfNeeded(String jdbcDriverClass){
        // A non-H2 driver name leaves the flag null, so a later call with the H2 name can still
        // initialize.
        if ( H2_JDBC_DRIVER_CLASS.equals(jdbcDriverClass) && successfullyInitialized == null){
            try{
                getInstance();
                successfullyInitialized = true;
            }catch (RuntimeException ex){
                LogUtil.logError("Failed to initialize h2", ex);
                successfullyInitialized = false;
            }
        }
    }

    /**
     * Creates the player table and fills it with random sample rows.
     */
    private void init() throws ClassNotFoundException, SQLException {

        Class.forName(H2_JDBC_DRIVER_CLASS);
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after this connection closes
        // below, so later connections in the same JVM still see the seeded table.
        final Connection connection = DriverManager.getConnection("jdbc:h2:mem:db1;DB_CLOSE_DELAY=-1", "sa", "");

        try {
            final Statement stm = connection.createStatement();

            try {
                stm.execute("CREATE TABLE player (id INT PRIMARY KEY, person_name VARCHAR(50) DEFAULT '', experience INT NOT NULL, DOB DATE NOT NULL, balance DOUBLE NOT NULL)");
                connection.commit();

                final PreparedStatement pstmt = connection.prepareStatement("INSERT INTO player VALUES( ?, ?, ?, ?, ? )");
                try {
                    final Random random = new Random(System.currentTimeMillis());
                    // populate the table with sample data
                    for (int i = 0; i < 25; i++) {
                        // Ids run 0 to 24 and row i takes NAMES[i], so NAMES needs at least 25
                        // entries.
                        pstmt.setInt(1, i);
                        pstmt.setString(2, NAMES[i]);
                        pstmt.setInt(3, random.nextInt(100));
                        // The deprecated Date constructor takes years since 1900 and a zero-based
                        // month, so year -100..99 means 1800..1999. A day of 0 rolls back to the
                        // previous month's last day.
                        pstmt.setDate(4, new Date(random.nextInt(200) - 100, random.nextInt(12), random.nextInt(26)));
                        // The whole part is 0..99999 plus a fraction below 1; for example, 4213 +
                        // 0.37 gives 4213.37.
                        pstmt.setDouble(5, random.nextDouble() + random.nextInt(100000));
                        pstmt.addBatch();
                    }
                    pstmt.executeBatch();
                    connection.commit();

                } finally {
                    // Resources close in reverse order of opening, and closeQuietly drops close
                    // errors so they never mask an earlier exception.
                    DbUtils.closeQuietly(pstmt);
                }
            } finally {
                DbUtils.closeQuietly(stm);
            }

        } finally {
            DbUtils.closeQuietly(connection);
        }
    }



    public static synchronized EmbeddedH2Database getInstance() {
        if (INSTANCE == null) {

            try {
                // If construction throws, INSTANCE stays null and a later call tries again.
                INSTANCE = new EmbeddedH2Database();
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }

        }

        return INSTANCE;
    }

    private static String[] NAMES = {
            "Aaron, Hank",
            "Bacon, Francis",
            "Bolano, Roberto",
            "Caesar, Irving",
            "Dillard, Annie",
            "Fellini, Federico",
            "Franklin, Benjamin",
            "Gates, Bill",
            "Haldeman, Joe",
            "Hemingway, Ernest",
            "Hugo, Victor",
            "Jefferson, Thomas",
            "Khomeini, Ruhollah",
            "Lao Tzu",
            "Lichtenberg, Georg Christoph",
            "Marconi, Guglielmo",
            "Melville, Herman",
            "Nabokov, Vladimir",
            "Peter Kay",
            "Rickover, Hyman G.",
            "Seagal, Steven",
            "Schopenhauer, Arthur",
            "Simpson, Jack",
            "Swift, Jonathan",
            "Tchaikovsky, Pyotr Ilyich",
            "Tudor, John",
            "Warren, Earl",
            "Wilde, Oscar",
            "Yeltsin, Boris",
            "Zappa, Frank",
            "Zola, Emile"
    };

}
