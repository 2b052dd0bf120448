package com.obsatro.navcloud.client.android.util;

import javax.annotation.Nullable;

/**
 * Holder for a reference that can be replaced after creation. For example in AsyncTasks.
 * @param <T> Type of the referenced object.
 */
public class MutableReference<T> {
	
	/**
	 * Reference of the object.
	 */
	@Nullable
	private T ref;
	
	/**
	 * Initialize with a null reference.
	 */
	public MutableReference() {
		this(null);
	}
	
	/**
	 * Initialize with passed object.
	 * @param ref Reference of the object.
	 */
	public MutableReference(@Nullable T ref) {
		super();
		this.ref = ref;
	}

	/**
	 * Gets the reference.
	 * @return Instance reference.
	 */
	public T getReference() {
		return ref;
	}
	
	/**
	 * Replaces the reference.
	 * @param ref Reference to change.
	 */
	public void setReference(@Nullable T ref) {
		this.ref = ref;
	}

}
