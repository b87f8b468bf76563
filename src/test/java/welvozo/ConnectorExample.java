/*
 * Runs the configured test query once, but only when the configuration singleton reports test
 * mode. It first seeds the embedded database, then borrows a connection from the shared pool for
 * the configured params. It prints a tab-separated header of column labels, then one tab-separated
 * line per row.
 */
package welvozo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringJoiner;

import javax.sql.DataSource;

import welvozo.testmode.EmbeddedH2Database;

/**
 * Example of the connector in test mode: runs the configured query on the configured test
 * database and prints the column names, then each row, one a line.
 */
public class ConnectorExample {

    public static void main(String[] args) throws SQLException {
        ModuleConfiguration configuration = ModuleConfiguration.instance();
        if (!configuration.isTestMode()) {
            System.out.println("Test mode is off.");
            return;
        }
        // This must run before the query so the queried table exists. TestModeTest shows that a
        // non-H2 driver class creates nothing.
        EmbeddedH2Database.initIfNeeded(configuration.getTestJdbcDriverClass());
        // Each run builds a new params object, but equal params give back the same pooled
        // DataSource.
        DataSource dataSource = DataSourceFactory.instance().getDataSource(new ConnectionParams(
                configuration.getTestJdbcDriverClass(), configuration.getTestJdbcConnectionUrl(),
                configuration.getTestJdbcUsername(), configuration.getTestJdbcPassword()));

        // Try-with-resources closes the result set, then the statement, then the connection, even
        // when the query throws.
        try (Connection connection = dataSource.getConnection();
                Statement statement = connection.createStatement();
                ResultSet rs = statement.executeQuery(configuration.getTestDbQuery())) {
            ResultSetMetaData metaData = rs.getMetaData();
            StringJoiner names = new StringJoiner("\t");
            // JDBC columns are 1-based, so the loop runs from 1 to the column count inclusive.
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                names.add(metaData.getColumnLabel(i));
            }
            System.out.println(names);
            while (rs.next()) {
                StringJoiner row = new StringJoiner("\t");
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    // SQL NULL comes back as null here, and StringJoiner prints it as the text
                    // "null".
                    row.add(rs.getString(i));
                }
                System.out.println(row);
            }
        }
    }
}
