package com.solrolin.epbtls.internal;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The progress dialog for a registered callable, whose result is read with getReturnValue()
 * after setVisible(true) returns.
 */
public class ProgressDialog2<T> extends ProgressDialog {

    private FutureTask<T> futureTask;

    public ProgressDialog2(String title) {
        super(title);
    }

    public void registerCallable(Callable<T> callable) {
        futureTask = new FutureTask<T>(callable);
        registerThread(new Thread(futureTask));
    }

    // waits for the callable, which may close the dialog before it returns
    public T getReturnValue() throws Exception {
        return futureTask.get();
    }
}
