/*
 * Lets a caller ask an implementer for one integer count.
 */
package com.melsavio.phone.f;

public interface CountProvider {
    public int getCount();
}
