/*
 * Keeps one process-wide observer, created under double-checked locking on the class. The path
 * from the first getInstance call wins and later paths are ignored.
 */
package com.xh.daily.db;

public class DbFileObserver extends OwnerDbFileObserver {

    private volatile static DbFileObserver instance;

    public static DbFileObserver getInstance(String path) {
        if (instance == null) {
            synchronized (DbFileObserver.class) {
                if (instance == null) {
                    instance = new DbFileObserver(path);
                }
            }
        }
        return instance;
    }

    private DbFileObserver(String path) {
        super(path);
    }
}
