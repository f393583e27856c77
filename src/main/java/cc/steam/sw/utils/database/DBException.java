package cc.steam.sw.utils.database;

/**
 * A failed database operation.
 */
public class DBException extends Exception {

    public DBException(Throwable cause) {
        super(cause);
    }
}
