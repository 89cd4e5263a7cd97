/*
 * Abstract collection of boxed Integer values that also implements cc.f_2 and the j$ Collection
 * interface. Subclasses supply a0, l0 and iterator_2. When the other collection is a cc.f_2, the
 * bulk operations containsAll, removeAll and retainAll switch to int-based loops over those
 * methods; otherwise they fall back to AbstractCollection. The single-element, stream, forEach and
 * removeIf methods hand their work to e_2 and h_2.
 */
package it.unimi.dsi.fastutil.ints;

import cc.l_2;

import j$.util.Collection;
import j$.util.function.Consumer;
import j$.util.function.IntPredicate;
import j$.util.function.Predicate;
import j$.util.stream.Stream;

import java.util.AbstractCollection;

public abstract class a_2 extends AbstractCollection<Integer> implements cc.f_2, Collection
{
    protected a_2() {}

    @Deprecated
    public boolean add(final Integer key)
    {
        return e_2.a(this, key);
    }

    /**
     * Returns false at the first element of c for which l0 is false, and returns true once c is
     * exhausted, including when c is empty.
     */
    public boolean y(cc.f_2 c)
    {
        final l_2 iterator = c.iterator_2();
        while (iterator.hasNext())
        {
            if (!this.l0(iterator.nextInt())) return false;
        }
        return true;
    }

    public boolean containsAll(final java.util.Collection<?> c)
    {
        if (c instanceof cc.f_2)
        {
            return this.y((cc.f_2) c);
        }

        return super.containsAll(c);
    }

    /**
     * Calls a0 for every element of c without stopping early, and reports whether any of those
     * calls returned true.
     */
    public boolean F(cc.f_2 c)
    {
        boolean modified = false;
        final l_2 iterator = c.iterator_2();
        while (iterator.hasNext())
        {
            if (this.a0(iterator.nextInt())) modified = true;
        }
        return modified;
    }

    public boolean removeAll(final java.util.Collection<?> c)
    {
        if (c instanceof cc.f_2)
        {
            return this.F((cc.f_2) c);
        }

        return super.removeAll(c);
    }

    /**
     * Walks this collection and, through the same iterator, removes each element for which c.l0 is
     * false; returns true if at least one element was removed.
     */
    public boolean H(cc.f_2 c)
    {
        boolean modified = false;
        final l_2 iterator = iterator_2();
        while (iterator.hasNext())
        {
            if (!c.l0(iterator.nextInt()))
            {
                iterator.remove();
                modified = true;
            }
        }
        return modified;
    }

    public boolean retainAll(final java.util.Collection<?> c)
    {
        if (c instanceof cc.f_2)
        {
            return this.H((cc.f_2) c);
        }

        return super.retainAll(c);
    }

    @Override
    public abstract boolean a0(int key);

    @Deprecated
    public boolean contains(final Object key)
    {
        return e_2.b(this, key);
    }

    @Deprecated
    public boolean remove(final Object key)
    {
        return e_2.e(this, key);
    }

    @Override
    public abstract l_2 iterator_2();

    // ------- J8 -------

    public void forEach(Consumer action)
    {
        // This overload takes the j$ Consumer, while the java.util.function overload below goes to
        // h_2.a instead.
        h_2.b(this, action);
    }

    @Override
    public void forEach(java.util.function.Consumer<? super Integer> action)
    {
        h_2.a(this, action);
    }

    @Override
    public boolean k0(IntPredicate filter)
    {
        return e_2.g(this, filter);
    }

    @Override
    public abstract boolean l0(int key);

    public Stream parallelStream_2()
    {
        return e_2.d(this);
    }

    public java.util.stream.Stream<Integer> parallelStream()
    {
        return e_2.c(this);
    }

    public boolean removeIf(Predicate filter)
    {
        return e_2.h(this, filter);
    }

    public boolean removeIf(final java.util.function.Predicate<? super Integer> filter)
    {
        return e_2.f(this, filter);
    }

    public Stream stream_2()
    {
        return e_2.j(this);
    }

    public java.util.stream.Stream<Integer> stream()
    {
        return e_2.i(this);
    }
}
