/*
 * Keeps a process-wide stack of Fragment objects in push order behind a lazily created singleton.
 * getTopFragment returns the newest entry, getPreviousFragment the entry below it, and remove
 * drops a given fragment wherever it sits. getFragments hands out a copy, so changing the returned
 * list never changes the stack. The stack is created together with the instance; only push
 * re-creates it if it is missing.
 */
package com.mirino.sdk.utils;

import android.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FragmentStack {

    private FragmentStack() {
    }


    private static Stack<Fragment> fragments;
    /**
     * volatile so that double-checked locking in getInstance never gives another thread a partly
     * built instance.
     */
    private static volatile FragmentStack instance;


    public static FragmentStack getInstance() {
        if (instance == null) {
            synchronized (FragmentStack.class) {
                if (instance == null) {
                    instance = new FragmentStack();
                    fragments = new Stack<>();
                }
            }
        }
        return instance;
    }


    public void push(Fragment fragment) {
        if (fragments == null) {
            fragments = new Stack<>();
        }
        fragments.add(fragment);
    }


    public List<Fragment> getFragments() {
        return fragments == null ? new ArrayList<>() : new ArrayList<>(fragments);
    }

    public Fragment getPreviousFragment() {
        // 获取上一个Fragment
        int index = fragments.size() - 2;
        // Example: with three fragments the index is 1, the second newest; with one or none it is
        // negative and null is returned.
        if (index < 0) {
            // 只有一个Fragment，无法获取该值
            return null;
        }
        return fragments.get(index);
    }

    public Fragment getTopFragment() {
        try {
            // lastElement throws when the stack is empty; the catch turns that, or a missing
            // stack, into null.
            return fragments.lastElement();
        } catch (Exception e) {
            return null;
        }
    }


    public void remove(Fragment fragment) {
        if (fragment != null) {
            // Stack.remove(Object) removes only the first equal entry, so a fragment pushed twice
            // stays once.
            fragments.remove(fragment);
        }
    }


}
