/*
 * Builds a Result from the settings given by the first lazy provider, a new Parser and a token
 * from the third provider, with null as the last argument.
 */
package unnamed;

import unnamed.inject.Result;

public final class ResultFactory implements Provider2 {
  public final LazyProvider firstProvider;
  public final LazyProvider secondProvider;
  public final LazyProvider thirdProvider;

  public ResultFactory(LazyProvider first, LazyProvider second, LazyProvider third) {
    this.firstProvider = first;
    this.secondProvider = second;
    this.thirdProvider = third;
  }

  @Override
  public final Object get() {
    Settings settings = (Settings) firstProvider.get();
    Parser parser = new Parser();
    // The third provider itself must implement TokenSource; its get method is not called here.
    Token token = ((TokenSource) thirdProvider).getToken();
    return new Result(settings, parser, token, null);
  }
}
