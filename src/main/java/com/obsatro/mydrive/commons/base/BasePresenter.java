/*
 * Contract for presenters that attach to and detach from one view.
 */
package com.obsatro.mydrive.commons.base;

public interface BasePresenter<T extends BaseView> {

    void bind(T view);
    void unBind();
}
