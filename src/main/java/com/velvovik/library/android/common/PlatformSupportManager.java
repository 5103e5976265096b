package com.velvovik.library.android.common;

import java.util.Map;
import java.util.TreeMap;

/**
 * Base of managers that pick, per Android API level, an implementation of T given by class name,
 * with a default instance for platforms none of them supports.
 */
public abstract class PlatformSupportManager<T> {

    protected final Class<T> mImplementationInterface;
    protected final T mDefaultImplementation;
    protected final Map<Integer, String> mImplementations = new TreeMap<>();

    protected PlatformSupportManager(Class<T> implementationInterface, T defaultImplementation) {
        mImplementationInterface = implementationInterface;
        mDefaultImplementation = defaultImplementation;
    }

    /**
     * Registers className as the implementation for API level minVersion and above.
     */
    protected final void addImplementationClass(int minVersion, String className) {
        mImplementations.put(minVersion, className);
    }
}
