/*
 * Supplies FirestoreSource objects, which need no dependencies. get delegates to newInstance,
 * which calls the no-argument constructor.
 */
package com.priterex.stockflow.data.remote;

import dagger.internal.Factory;

public final class FirestoreSource_Factory implements Factory<FirestoreSource> {
  @Override
  public FirestoreSource get() {
    return newInstance();
  }

  public static FirestoreSource_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FirestoreSource newInstance() {
    return new FirestoreSource();
  }

  /**
   * The shared factory is built only when create first touches this class, and create returns that
   * same object on every call.
   */
  private static final class InstanceHolder {
    static final FirestoreSource_Factory INSTANCE = new FirestoreSource_Factory();
  }
}
