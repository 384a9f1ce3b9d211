/*
 * Lazily creates one shared SingletonHolder using double-checked locking; the volatile field
 * publishes the fully constructed instance to other threads.
 */
package app.config;

public class SingletonHolder {
    public static volatile SingletonHolder instance;

    public static SingletonHolder getInstance() {
        if (instance == null) {
            synchronized (SingletonHolder.class) {
                if (instance == null) {
                    instance = new SingletonHolder();
                }
            }
        }
        return instance;
    }

}
