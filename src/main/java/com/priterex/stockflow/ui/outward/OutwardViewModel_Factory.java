/*
 * Supplies OutwardViewModel instances to Dagger: get() takes a StockRepository from the stored
 * provider and hands it to newInstance, which calls the constructor.
 */
package com.priterex.stockflow.ui.outward;

import com.priterex.stockflow.data.repository.StockRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OutwardViewModel_Factory implements Factory<OutwardViewModel> {
  private final Provider<StockRepository> repositoryProvider;

  private OutwardViewModel_Factory(Provider<StockRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public OutwardViewModel get() {
    // The provider is queried on every call, so whether instances share one repository depends on
    // how StockRepository is bound.
    return newInstance(repositoryProvider.get());
  }

  public static OutwardViewModel_Factory create(Provider<StockRepository> repositoryProvider) {
    return new OutwardViewModel_Factory(repositoryProvider);
  }

  public static OutwardViewModel newInstance(StockRepository repository) {
    return new OutwardViewModel(repository);
  }
}
