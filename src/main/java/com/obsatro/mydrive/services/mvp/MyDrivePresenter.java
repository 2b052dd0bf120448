/*
 * Lifecycle hooks a presenter exposes: resume, pause and destroy.
 */
package com.obsatro.mydrive.services.mvp;

public interface MyDrivePresenter {

  void resume();

  void pause();

  void destroy();
}
