/*
 * Bounded, duplicate-free history held in a LinkedList whose head is the oldest entry, so pop and
 * peek return the oldest item, or null when empty.
 */
package com.lorvotra.jinghua.utils;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * 搜索历史队列：新的在队尾，相同的只留最新一条，最多 MAX_SIZE 条，超出时丢掉最旧的。
 */
public class SearchQueue<T> implements IQueue<T>, Serializable {

    private static final long serialVersionUID = 1L;
    private static final int MAX_SIZE = 10;

    private final LinkedList<T> list = new LinkedList<T>();

    @Override
    public void push(T node) {
        // An equal entry is removed first so a repeated search moves to the tail: pushing A, B, A
        // leaves [B, A]; the eleventh distinct push drops the head.
        list.remove(node);
        list.addLast(node);
        while (list.size() > MAX_SIZE) {
            list.removeFirst();
        }
    }

    @Override
    public T pop() {
        return list.pollFirst();
    }

    @Override
    public T peek() {
        return list.peekFirst();
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }
}
