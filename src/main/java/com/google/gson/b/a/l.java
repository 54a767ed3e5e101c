/*
 * Reads and writes a type through the r and k objects held in a and b, and hands any direction
 * without one to a delegate t that c looks up for the same token, skipping past e. The delegate is
 * fetched on first need and cached in g. The nested b is a u that creates such an l when a
 * requested token matches its exact token, its raw class or a hierarchy class. The static methods
 * a and b build that matcher.
 */
package com.google.gson.b.a;

import com.google.gson.q;
import com.google.gson.r;
import com.google.gson.t;
import com.google.gson.u;

import java.io.IOException;

public final class l<T> extends t<T> {
    private t<T> g;
    /**
     * Passed as the last argument to every r and k call in this class.
     */
    private final l<T>.a_2 f = new a_2();
    private final r<T> a;
    private final com.google.gson.k<T> b;
    private final com.google.gson.f c;
    private final com.google.gson.c.a_2<T> d;
    private final u e;

    private final class a_2 implements com.google.gson.j, q {
        private a_2() {
        }
    }

    private static final class b implements u {
        private final r<?> d;
        private final com.google.gson.k<?> e;
        private final com.google.gson.c.a_2<?> a;
        private final Class<?> c;
        private final boolean b;

        /**
         * The object in typeAdapter fills the r slot, the k slot or both, depending on which it
         * implements, and leaves any other slot null. com.google.gson.b.a_2.a is given whether at
         * least one slot is set.
         */
        b(Object typeAdapter, com.google.gson.c.a_2<?> exactType, boolean matchRawType, Class<?> hierarchyType) {
            com.google.gson.k<?> deserializer;
            r<?> serializer = null;
            if (typeAdapter instanceof r) {
                serializer = (r) typeAdapter;
            }
            this.d = serializer;
            if (typeAdapter instanceof com.google.gson.k) {
                deserializer = (com.google.gson.k) typeAdapter;
            } else {
                deserializer = null;
            }
            this.e = deserializer;
            boolean hasAdapter = serializer != null || deserializer != null;
            com.google.gson.b.a_2.a(hasAdapter);
            this.a = exactType;
            this.b = matchRawType;
            this.c = hierarchyType;
        }

        @Override
        public <T> t<T> a(com.google.gson.f gson, com.google.gson.c.a_2<T> type) {
            boolean matches;
            // With an exact token, an equal token matches, and when b is set so does any token
            // whose a() equals the exact token's b(). Without one, any type whose a() is
            // assignable to c matches.
            if (this.a != null) {
                if (this.a.equals(type)) {
                    matches = true;
                } else {
                    matches = this.b ? this.a.b() == type.a() : false;
                }
            } else {
                matches = this.c.isAssignableFrom(type.a());
            }
            if (matches) {
                // This b is passed as skipPast, and b() later hands it to c.a for the delegate
                // lookup.
                return new l(this.d, this.e, gson, type, this);
            }
            return null;
        }
    }

    public l(r<T> serializer, com.google.gson.k<T> deserializer, com.google.gson.f gson, com.google.gson.c.a_2<T> typeToken, u skipPast) {
        this.a = serializer;
        this.b = deserializer;
        this.c = gson;
        this.d = typeToken;
        this.e = skipPast;
    }

    @Override
    public T b(com.google.gson.stream.a_2 in) throws IOException {
        // With no k object, reading goes entirely to the delegate.
        if (this.b == null) {
            return b().b(in);
        }
        // Otherwise the whole value is read into an l first, and if its j() is true the result is
        // null and k is never called.
        com.google.gson.l value = com.google.gson.b.j.a(in);
        if (value.j()) {
            return null;
        }
        return this.b.b(value, this.d.b(), this.f);
    }

    @Override
    public void a(com.google.gson.stream.c out, T value) throws IOException {
        // Without an r object the delegate writes every value, nulls included; with one, null is
        // written by out.f() and any other value is converted by r and written by j.a.
        if (this.a == null) {
            b().a(out, value);
        } else if (value == null) {
            out.f();
        } else {
            com.google.gson.b.j.a(this.a.a(value, this.d.b(), this.f), out);
        }
    }

    /**
     * Cached per instance; if c.a returns null, g stays empty and the lookup repeats on the next
     * call.
     */
    private t<T> b() {
        t<T> delegate = this.g;
        if (delegate != null) {
            return delegate;
        }
        delegate = this.c.a(this.e, this.d);
        this.g = delegate;
        return delegate;
    }

    /**
     * Matches only tokens equal to exactType.
     */
    public static u a(com.google.gson.c.a_2<?> exactType, Object typeAdapter) {
        return new b(typeAdapter, exactType, false, null);
    }

    public static u b(com.google.gson.c.a_2<?> exactType, Object typeAdapter) {
        // Raw-type matching is on only when the token's b() and a() are the same object.
        boolean matchRawType = exactType.b() == exactType.a();
        return new b(typeAdapter, exactType, matchRawType, null);
    }
}
