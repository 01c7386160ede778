// Part of a stand-in for the outside chart library (package com.artfulbits.aiCharts), which can't be had here.
// Internal helper, not part of the stood-in API: the live lists behind ChartView's
// getSeries()/getAreas()/getLegends()/getTitles(), which ask the view to redraw when changed.
package com.artfulbits.aiCharts.Base;

import java.util.ArrayList;
import java.util.Collection;

/** An ArrayList that runs a callback after every change made through its own methods. */
final class ChartList<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;

    private final Runnable onChange;

    ChartList(Runnable onChange) {
        this.onChange = onChange;
    }

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }

    @Override
    public boolean add(T element) {
        super.add(element);
        changed();
        return true;
    }

    @Override
    public void add(int index, T element) {
        super.add(index, element);
        changed();
    }

    @Override
    public boolean addAll(Collection<? extends T> elements) {
        boolean result = super.addAll(elements);
        changed();
        return result;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> elements) {
        boolean result = super.addAll(index, elements);
        changed();
        return result;
    }

    @Override
    public T set(int index, T element) {
        T old = super.set(index, element);
        changed();
        return old;
    }

    @Override
    public T remove(int index) {
        T old = super.remove(index);
        changed();
        return old;
    }

    @Override
    public boolean remove(Object element) {
        boolean result = super.remove(element);
        changed();
        return result;
    }

    @Override
    public boolean removeAll(Collection<?> elements) {
        boolean result = super.removeAll(elements);
        changed();
        return result;
    }

    @Override
    public boolean retainAll(Collection<?> elements) {
        boolean result = super.retainAll(elements);
        changed();
        return result;
    }

    @Override
    public void clear() {
        super.clear();
        changed();
    }
}
