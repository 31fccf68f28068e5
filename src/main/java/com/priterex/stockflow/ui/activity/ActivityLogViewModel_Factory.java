/*
 * Creates ActivityLogViewModel objects that need a StockRepository. create stores the repository
 * provider, and each get call fetches a repository and passes it to newInstance, which calls the
 * constructor.
 */
package com.priterex.stockflow.ui.activity;

import com.priterex.stockflow.data.repository.StockRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ActivityLogViewModel_Factory implements Factory<ActivityLogViewModel> {
  private final Provider<StockRepository> repositoryProvider;

  private ActivityLogViewModel_Factory(Provider<StockRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ActivityLogViewModel get() {
    // The repository is resolved on each call, so every new view model gets whatever that provider
    // returns at that moment.
    return newInstance(repositoryProvider.get());
  }

  public static ActivityLogViewModel_Factory create(
      Provider<StockRepository> repositoryProvider) {
    return new ActivityLogViewModel_Factory(repositoryProvider);
  }

  public static ActivityLogViewModel newInstance(StockRepository repository) {
    return new ActivityLogViewModel(repository);
  }
}
