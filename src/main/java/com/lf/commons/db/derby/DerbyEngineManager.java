/*
 * Controls an embedded Derby database through JDBC: testing connections, starting with optional
 * create and encryption attributes, shutting down, checkpointing, freezing and unfreezing, and
 * changing user passwords. Every operation reads the connection URL and properties from the
 * AbstractDatabase passed to setDatabase, so that call must come first. Each method opens its own
 * short-lived connection through JdbcUtil, performs one action and closes it. Apart from
 * testConnection, the methods log failures and return false instead of throwing; testConnection
 * returns false only for SQLException and does not log.
 */
package com.lf.commons.db.derby;

import com.lf.commons.core.Log;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.DatabaseEngine;
import com.lf.commons.db.JdbcUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Wird benötigt, um die Datenbank-Engine zu starten, zu beenden etc.
 */
public class DerbyEngineManager implements DatabaseEngine {

    /**
     * Source of the connection URL and properties for every operation; null until setDatabase is
     * called.
     */
    protected AbstractDatabase database = null;

    public DerbyEngineManager() {
    }

    public void setDatabase(AbstractDatabase database) {

        this.database = database;
    }

    @Override
    public String getDriverClassName() {

        return DerbyDatabase.DRIVER_CLASS;
    }

    /**
     * @return true, wenn eine Verbindung aufgebaut werden kann
     */
    @Override
    public boolean testConnection() {

        try {

            // The connection is closed at once, because only whether opening succeeds matters;
            // exceptions other than SQLException are not caught here and reach the caller.
            JdbcUtil.close(JdbcUtil.openConnection(database.getConnectionUrl(), DerbyDatabase.DRIVER_CLASS, null, database));

            return true;
        }
        catch (SQLException ex) {

            return false;
        }
    }

    /**
     * Startet die Engine
     *
     */
    @Override
    public boolean start() {

        try {

            // Example: with URL jdbc:derby:sample, PARAM_DB_CREATE=true, PARAM_DB_ENCRYPTION=true
            // and algorithm A, the URL becomes
            // jdbc:derby:sample;create=true;dataEncryption=true;encryptionAlgorithm=A.
            StringBuilder connectionUrl = new StringBuilder(0);
            connectionUrl.append(database.getConnectionUrl());

            Properties properties = database.getProperties();

            if (properties.containsKey("PARAM_DB_CREATE")) {

                connectionUrl.append(";create=").append(properties.getProperty("PARAM_DB_CREATE"));
            }

            // Datenbankverschlüsselung aktiv?
            if (properties.containsKey("PARAM_DB_ENCRYPTION") &&
                    properties.getProperty("PARAM_DB_ENCRYPTION", "false").equals("true")) {

                // Encryption is enabled only when the property is exactly the lowercase string
                // true; the algorithm and key attributes are appended only inside this branch and
                // are ignored otherwise.
                connectionUrl.append(";dataEncryption=true");

                if (properties.containsKey("PARAM_DB_ENCRYPTION_ALGO")) {

                    connectionUrl.append(";encryptionAlgorithm=").append(properties.getProperty("PARAM_DB_ENCRYPTION_ALGO"));
                }

                if (properties.containsKey("PARAM_DB_ENCRYPTION_KEY")) {

                    connectionUrl.append(";encryptionKey=").append(properties.getProperty("PARAM_DB_ENCRYPTION_KEY"));
                }
            }

            // Failures while building the URL or opening are only logged, because the self-test
            // below decides the result; if the database is reachable by its plain URL anyway,
            // start still returns true.
            JdbcUtil.close(JdbcUtil.openConnection(connectionUrl.toString(), DerbyDatabase.DRIVER_CLASS, null, this.database));
        } catch (Exception ex) {

            Log.logException(ex);
        }

        // Einen Selbsttest durchführen...
        boolean started = testConnection();

        String msg = "Starting embedded Apache Derby... " + (started ? "successful" : "failed");

        Log.log(Level.CONFIG, msg);

        return started;
    }

    /**
     * Fährt die Engine herunter
     */
    @Override
    public boolean stop() {

        boolean success = false;

        try {

            Connection connection = null;

            StringBuilder connectionUrl = new StringBuilder(0);

            connectionUrl.append(database.getConnectionUrl());
            // The shutdown=true attribute turns the connection request into a shutdown of the
            // database at that URL.
            connectionUrl.append(";shutdown=true");

            //
            // Beim Herunterfahren wird eine SQLException mit SQLState 08006 geworfen -
            // das ist der erwartete Normalfall, sofern das Herunterfahren funktionierte...
            try {

                connection = JdbcUtil.openConnection(connectionUrl.toString(), DerbyDatabase.DRIVER_CLASS, null, database);
            }
            catch (SQLException ex) {

                // Any other SQL state is rethrown to the outer catch, which logs it and leaves
                // success false.
                if (!ex.getSQLState().equals("08006")) throw ex;
            }

            // Reached both when opening returned normally and when the expected state was caught;
            // in the second case connection is still null.
            success = true;

            JdbcUtil.close(connection);

        } catch (Exception ex) {

            Log.logException(ex);

        }

        String msg = "Shutting down embedded Apache Derby... " + (success ? "successful" : "failed");

        Log.log(Level.CONFIG, msg);

        return success;
    }

    /**
     * Führt Checkpoint-Anweisungen für die Datenbank durch
     */
    @Override
    public boolean checkpoint() {

        Connection connection = null;

        try {

            connection = JdbcUtil.openConnection(database.getConnectionUrl(), DerbyDatabase.DRIVER_CLASS, null, database);
            // Runs the Derby system procedure that checkpoints the database, writing cached data
            // to disk.
            JdbcUtil.execute(connection, "call SYSCS_UTIL.SYSCS_CHECKPOINT_DATABASE()");
            JdbcUtil.close(connection);

            return true;
        }

        catch (Exception ex) {

            // connection is still null when opening failed; freeze, unfreeze and setUserPassword
            // use the same close-then-log pattern.
            JdbcUtil.close(connection);
            Log.logException(ex);

            return false;
        }
    }

    /**
     * Friert die Datenbank ein
     */
    @Override
    public boolean freeze() {

        Connection connection = null;

        try {

            connection = JdbcUtil.openConnection(database.getConnectionUrl(), DerbyDatabase.DRIVER_CLASS, null, database);
            // A freeze needs a later unfreeze call; each call opens its own connection, and this
            // class keeps no state between them.
            JdbcUtil.execute(connection, "call SYSCS_UTIL.SYSCS_FREEZE_DATABASE()");
            JdbcUtil.close(connection);

            return true;
        }

        catch (Exception ex) {

            JdbcUtil.close(connection);
            Log.logException(ex);

            return false;
        }
    }

    /**
     * Hebt das Einfrieren der Datenbank auf
     */
    @Override
    public boolean unfreeze() {

        Connection connection = null;

        try {

            connection = JdbcUtil.openConnection(database.getConnectionUrl(), DerbyDatabase.DRIVER_CLASS, null, database);
            JdbcUtil.execute(connection, "call SYSCS_UTIL.SYSCS_UNFREEZE_DATABASE()");
            JdbcUtil.close(connection);

            return true;
        }

        catch (Exception ex) {

            JdbcUtil.close(connection);
            Log.logException(ex);

            return false;
        }
    }

    /**
     * Setzt das Passwort des Benutzers neu
     */
    @Override
    public boolean setUserPassword(String username, String password) {

        Connection connection = null;

        try {

            connection = JdbcUtil.openConnection(database.getConnectionUrl(), DerbyDatabase.DRIVER_CLASS, null, database);
            // Built-in Derby users are stored as database properties named derby.user plus the
            // user name, for example derby.user.app for user app.
            DerbyUtil.setDatabaseProperty(connection, "derby.user." + username, password);
            JdbcUtil.close(connection);

            Properties properties = database.getProperties();

            String user = properties.getProperty("PARAM_DB_USER");

            // The stored PARAM_DB_USER_PWD is updated only when the changed user is the configured
            // PARAM_DB_USER, so the configured properties keep the new password.
            if (user != null && user.equals(username)) {

                properties.setProperty("PARAM_DB_USER_PWD", password);

                if (database != null) {

                    database.getProperties().setProperty("PARAM_DB_USER_PWD", password);
                }
            }

            return true;
        } catch (Exception ex) {

            JdbcUtil.close(connection);
            Log.logException(ex);

            return false;
        }
    }
}
