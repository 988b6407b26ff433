/*
 * Lazily created singleton whose only instance method, TryStuff1, has an empty body.
 */
package com.dalmerix.utilities;

public class TestAndTryStuff {
    private static TestAndTryStuff instance;

    public static TestAndTryStuff GetInstance() {
        if (instance == null) {
            instance = new TestAndTryStuff();
        }
        return instance;
    }

    public void TryStuff1() {
    }
}
