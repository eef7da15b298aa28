// Stand-in for Fetch2's com.tonyodev.fetch2core.Func (the library is not served here): a one-result callback.
package com.tonyodev.fetch2core;

@FunctionalInterface
public interface Func<R> {
    void call(R result);
}
