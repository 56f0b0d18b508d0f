/*
 * Creates a value through the factory on the first get and returns it afterwards; double-checked
 * locking on a volatile field allows only one creation.
 */
package com.amazon.geo.mapsv2.pvt;

public class LazyInitializer<T> {

	public interface LazyFactory<T> {
		T createInstance(Object... args);
	}

	private volatile T mInstance;
	private final LazyFactory<T> mFactory;
    private final Object mInstanceLock = new Object();
	
	public LazyInitializer(LazyFactory<T> factory) {
		if (factory == null) {
			throw new IllegalArgumentException("factory cannot be null");
		}
		mFactory = factory;
	}
	
	public T get() {
		return get(new Object[] {});
	}
	
	public T get(Object... args) {
		T instance = mInstance;
		if (instance == null) {
			synchronized (mInstanceLock) {
				instance = mInstance;
				if (instance == null) {
					// Only the creating call's args reach the factory; a null result leaves the
					// field empty, so the next call tries again.
					instance = mFactory.createInstance(args);
					mInstance = instance;
				}
			}
		}
		return instance;
	}
}
