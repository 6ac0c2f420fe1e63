/*
 * Stand-in for the large-list library's list, which no registry serves: held in an ArrayList.
 */
package com.zoho.commons.ds.collection;

import java.util.ArrayList;
import java.util.Collection;

public class BigListImpl<E> extends ArrayList<E> implements BigList<E> {

    public BigListImpl() {
    }

    public BigListImpl(Collection<? extends E> elements) {
        super(elements);
    }
}
