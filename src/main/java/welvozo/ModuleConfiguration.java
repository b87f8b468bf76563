/*
 * Loads connector.properties once into a process-wide instance and exposes typed lookups for the
 * test-mode database settings. If the file cannot be read, the error is logged and an empty
 * map-backed configuration is used instead, so callers get defaults rather than an exception.
 * instance() is synchronized, so only one instance is ever built even when several threads call it
 * at once.
 */
package welvozo;

import com.ontometrics.qvx.logging.LogUtil;

import java.util.HashMap;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.MapConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Configuration Reader
 *
 */
public class ModuleConfiguration {
    private Configuration configuration;
    private static ModuleConfiguration INSTANCE;

    private ModuleConfiguration() {
        try {
            configuration = new PropertiesConfiguration("connector.properties");
        } catch (ConfigurationException e) {
            LogUtil.logError("Failed to read properties", e);
            // With this empty fallback, isTestMode returns false and each string getter returns
            // null.
            configuration = new MapConfiguration(new HashMap<>());
        }
    }

    public static synchronized ModuleConfiguration instance() {
        if (INSTANCE == null) {
            INSTANCE = new ModuleConfiguration();
        }
        return INSTANCE;
    }

    public boolean isTestMode() {
        // A missing key counts as false, so test mode must be switched on explicitly.
        return configuration.getBoolean("test.mode", false);
    }

    public String getTestJdbcDriverClass() {
        // Returns null when the key is absent; the other string getters behave the same way.
        return configuration.getString("test.db.driver.class");
    }

    public String getTestJdbcConnectionUrl() {
        return configuration.getString("test.db.connection.url");
    }

    public String getTestJdbcPassword() {
        return configuration.getString("test.db.connection.password");
    }

    public String getTestJdbcUsername() {
        return configuration.getString("test.db.connection.username");
    }

    public String getTestDbQuery() {
        return configuration.getString("test.db.query");
    }
}
