/*
 * Holds the four JDBC settings as immutable fields. Equality and hash cover all four fields, so
 * two instances built from the same strings count as one key wherever params are looked up.
 */
package welvozo;

import java.util.Objects;

/**
 * JDBC connection params; equal params share one pool in {@link DataSourceFactory}.
 */
public class ConnectionParams {

    private final String driverClassName;
    private final String url;
    private final String username;
    private final String password;

    public ConnectionParams(String driverClassName, String url, String username, String password) {
        this.driverClassName = driverClassName;
        this.url = url;
        this.username = username;
        this.password = password;
    }

    public String getDriverClassName() {
        return driverClassName;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConnectionParams)) {
            return false;
        }
        ConnectionParams other = (ConnectionParams) o;
        // The password is part of the key too, so the same URL and user with a different password
        // gives an unequal instance. Objects.equals lets null fields match each other instead of
        // throwing.
        return Objects.equals(driverClassName, other.driverClassName) && Objects.equals(url, other.url)
                && Objects.equals(username, other.username) && Objects.equals(password, other.password);
    }

    @Override
    public int hashCode() {
        // This hashes the same four fields that equals compares, which keeps equal instances in
        // one hash bucket. Objects.hash treats a null field as 0.
        return Objects.hash(driverClassName, url, username, password);
    }
}
