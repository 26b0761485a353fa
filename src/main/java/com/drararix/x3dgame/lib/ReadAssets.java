/*
 * Lazily creates one shared ReadAssets object through double-checked locking on a volatile field;
 * it holds no other data or behavior.
 */
package com.drararix.x3dgame.lib;

public class ReadAssets {

    private static volatile ReadAssets instance;
    private boolean isInstance = false;

    private ReadAssets() {
        synchronized (ReadAssets.class) {
            if (isInstance) {
                throw new RuntimeException("ReadAssets实例被多次创建...");
            }
            isInstance = true;
        }
    }

    public static ReadAssets getReadAssetsInstance() {
        if (instance == null) {
            synchronized (ReadAssets.class) {
                // Second check inside the lock stops two threads that both saw null from creating
                // two objects.
                if (instance == null) {
                    instance = new ReadAssets();
                }
            }
        }
        return instance;
    }

}
