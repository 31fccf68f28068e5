/*
 * Builds a StockRepository from its two data sources. create stores one provider for each source,
 * and every get call fetches an AuthSource and a FirestoreSource and passes them to newInstance,
 * which calls the constructor.
 */
package com.priterex.stockflow.data.repository;

import com.priterex.stockflow.data.remote.AuthSource;
import com.priterex.stockflow.data.remote.FirestoreSource;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StockRepository_Factory implements Factory<StockRepository> {
  private final Provider<AuthSource> authSourceProvider;

  private final Provider<FirestoreSource> firestoreSourceProvider;

  private StockRepository_Factory(Provider<AuthSource> authSourceProvider,
      Provider<FirestoreSource> firestoreSourceProvider) {
    this.authSourceProvider = authSourceProvider;
    this.firestoreSourceProvider = firestoreSourceProvider;
  }

  @Override
  public StockRepository get() {
    // The auth source is fetched before the Firestore source, matching the constructor's parameter
    // order. The two provider types differ, so swapping them in create would not compile.
    return newInstance(authSourceProvider.get(), firestoreSourceProvider.get());
  }

  public static StockRepository_Factory create(Provider<AuthSource> authSourceProvider,
      Provider<FirestoreSource> firestoreSourceProvider) {
    return new StockRepository_Factory(authSourceProvider, firestoreSourceProvider);
  }

  public static StockRepository newInstance(AuthSource authSource,
      FirestoreSource firestoreSource) {
    return new StockRepository(authSource, firestoreSource);
  }
}
