/*
 * Abstract base for l_2 iterators that also implement j$ Iterator, routing forEachRemaining to
 * cc.k_2.
 */
package it.unimi.dsi.fastutil.ints;

import cc.l_2;

import j$.util.Iterator;
import j$.util.function.Consumer;

public abstract class b_2 implements l_2, Iterator
{
    protected b_2() {}

    // ------- J8 -------

    public void forEachRemaining(Consumer action)
    {
        cc.k_2.a(this, action);
    }
}
