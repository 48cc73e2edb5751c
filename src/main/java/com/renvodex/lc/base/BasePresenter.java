/*
 * The constructor passes the view to the abstract init, which runs before the subclass's field
 * initializers.
 */
package com.renvodex.lc.base;

public abstract class BasePresenter {

    public BasePresenter( Object view) {
        init(view);
    }

    protected abstract void init(Object view);
}
