/*
 * Reuses ServiceGenerator.builder(), so its base URL and main-thread callbacks apply here too.
 */
package com.King.packs.service;

public class SimpleServiceGenerator {
    /**
     * Without a converter: for raw file bodies.
     */
    public static <S> S createService(Class<S> serviceClass) {
        return ServiceGenerator.builder().build().create(serviceClass);
    }
}
