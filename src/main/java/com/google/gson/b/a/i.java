/*
 * Builds, for any non-primitive type, an a_2 that reads and writes the type's fields by JSON name
 * through reflection. The factory walks the declared fields of the class, then each superclass up
 * to Object, and keeps every field the excluder allows in at least one direction. It records one b
 * per name in an insertion-ordered map, so subclass fields come before superclass fields. Reading
 * creates the instance through the object from a.a(type) and then sets fields by matching names;
 * writing emits each writable field's name and value in map order.
 */
package com.google.gson.b.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.t;
import com.google.gson.u;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class i implements u {
    private final com.google.gson.b.c a;
    private final com.google.gson.e b_3;
    private final com.google.gson.b.d c;
    private final d d;

    public i(com.google.gson.b.c constructorConstructor, com.google.gson.e fieldNamingPolicy, com.google.gson.b.d excluder, d annotationBinder) {
        this.a = constructorConstructor;
        this.b_3 = fieldNamingPolicy;
        this.c = excluder;
        this.d = annotationBinder;
    }

    /**
     * A field is used for a direction only when the excluder accepts both its declared type and
     * the field itself; serialize true checks writing, false checks reading.
     */
    public boolean a(Field f, boolean serialize) {
        return a(f, serialize, this.c);
    }

    static boolean a(Field f, boolean serialize, com.google.gson.b.d excluder) {
        return !(excluder.a(f.getType(), serialize) || excluder.a(f, serialize));
    }

    /**
     * With the name annotation, the primary name comes first and then each alternate in order,
     * e.g. primary "id" with alternates "ID" and "key" gives [id, ID, key]. Without the
     * annotation, b_3 supplies the single name.
     */
    private List<String> a(Field f) {
        com.google.gson.a.c annotation = f.getAnnotation(com.google.gson.a.c.class);
        if (annotation == null) {
            return Collections.singletonList(this.b_3.a(f));
        }
        String serializedName = annotation.a();
        String[] alternates = annotation.b();
        if (alternates.length == 0) {
            return Collections.singletonList(serializedName);
        }
        List<String> fieldNames = new ArrayList<>(alternates.length + 1);
        fieldNames.add(serializedName);
        for (String alternate : alternates) {
            fieldNames.add(alternate);
        }
        return fieldNames;
    }

    @Override
    public <T> t<T> a(com.google.gson.f context, com.google.gson.c.a_2<T> type) {
        Class raw = type.a();
        // Every reference type passes this test, so only primitive classes get null.
        if (Object.class.isAssignableFrom(raw)) {
            return new a_2<>(this.a.a(type), a(context, type, raw));
        }
        return null;
    }

    /**
     * An object named by the field's adapter annotation takes priority; when there is no
     * annotation, or d returns null, the context's t for the field type is used.
     */
    private b a(final com.google.gson.f context, final Field field, String name, final com.google.gson.c.a_2<?> fieldType, boolean serialize, boolean deserialize) {
        final boolean isPrimitive = com.google.gson.b.i.a((Type) fieldType.a());
        com.google.gson.a.b annotation = field.getAnnotation(com.google.gson.a.b.class);
        t typeAdapter = null;
        if (annotation != null) {
            typeAdapter = this.d.a(this.a, context, fieldType, annotation);
        }
        boolean jsonAdapterPresent = typeAdapter != null;
        if (typeAdapter == null) {
            typeAdapter = context.a(fieldType);
        }
        final t adapter = typeAdapter;
        final boolean useJsonAdapter = jsonAdapterPresent;
        return new b(name, serialize, deserialize) {
            @Override
            void a(com.google.gson.stream.c writer, Object value) throws IOException, IllegalAccessException {
                Object fieldValue = field.get(value);
                (useJsonAdapter ? adapter : new m(context, adapter, fieldType.b())).a(writer, fieldValue);
            }

            @Override
            void a(com.google.gson.stream.a_2 reader, Object object) throws IOException, IllegalAccessException {
                Object fieldValue = adapter.b(reader);
                // A JSON null is never stored into a primitive field, which keeps its current
                // value; reference fields do receive null.
                if (fieldValue != null || !isPrimitive) {
                    field.set(object, fieldValue);
                }
            }

            @Override
            public boolean a(Object value) throws IOException, IllegalAccessException {
                boolean write = false;
                if (!this.i) {
                    return false;
                }
                // A field that refers to its own object is not written.
                if (field.get(value) != value) {
                    write = true;
                }
                return write;
            }
        };
    }

    private Map<String, b> a(com.google.gson.f context, com.google.gson.c.a_2<?> type, Class<?> raw) {
        Map<String, b> result = new LinkedHashMap<>();
        if (raw.isInterface()) {
            return result;
        }
        Type declaredType = type.b();
        while (raw != Object.class) {
            for (Field field : raw.getDeclaredFields()) {
                boolean serialize = a(field, true);
                boolean deserialize = a(field, false);
                if (serialize || deserialize) {
                    field.setAccessible(true);
                    Type fieldType = com.google.gson.b.b.a(type.b(), raw, field.getGenericType());
                    List<String> fieldNames = a(field);
                    b previous = null;
                    for (int i = 0; i < fieldNames.size(); i++) {
                        String name = fieldNames.get(i);
                        // Only the first name may write; alternates are bound for reading only, so
                        // output always uses the primary name.
                        if (i != 0) {
                            serialize = false;
                        }
                        // put returns the b already stored under this name, if any, and previous
                        // keeps the first such clash, e.g. a subclass and its superclass both
                        // declaring "id".
                        b boundField = result.put(name, a(context, field, name, com.google.gson.c.a_2.a(fieldType), serialize, deserialize));
                        if (previous == null) {
                            previous = boundField;
                        }
                    }
                    // Any clash, including one across the class hierarchy, stops the build instead
                    // of letting one field silently replace another.
                    if (previous != null) {
                        throw new IllegalArgumentException(declaredType + " declares multiple JSON fields named " + previous.h);
                    }
                }
            }
            // Moves up to the superclass, worked out from the current type, until the loop reaches
            // Object; an interface returns the empty map before any walk.
            type = com.google.gson.c.a_2.a(com.google.gson.b.b.a(type.b(), raw, raw.getGenericSuperclass()));
            raw = type.a();
        }
        return result;
    }

    public static final class a_2<T> extends t<T> {
        private final com.google.gson.b.h<T> a;
        private final Map<String, b> b_3;

        a_2(com.google.gson.b.h<T> constructor, Map<String, b> boundFields) {
            a = constructor;
            this.b_3 = boundFields;
        }

        @Override
        public T b(com.google.gson.stream.a_2 in) throws IOException {
            // A JSON null gives null without calling the constructor.
            if (in.f() == com.google.gson.stream.b.NULL) {
                in.j();
                return null;
            }
            T instance = a.a();
            try {
                in.c();
                while (in.e()) {
                    String name = in.g();
                    // Values under unknown names, or under names bound for writing only, go to
                    // in.n(), so the loop moves on to the next name.
                    b boundField = b_3.get(name);
                    if (boundField != null && boundField.j) {
                        boundField.a(in, instance);
                        continue;
                    }
                    in.n();
                }
            } catch (IllegalStateException e) {
                // Reader state errors become JsonSyntaxException. Access errors are treated as
                // impossible because every bound field was made accessible, so they become
                // AssertionError.
                throw new JsonSyntaxException(e);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            in.d();
            return instance;
        }

        @Override
        public void a(com.google.gson.stream.c out, T value) throws IOException {
            if (value == null) {
                out.f();
                return;
            }
            out.d();
            try {
                // Map order puts subclass fields before superclass fields; alternate names are
                // visited too, but their a(value) returns false.
                for (b boundField : b_3.values()) {
                    if (boundField.a(value)) {
                        out.a(boundField.h);
                        boundField.a(out, value);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            out.e();
        }
    }

    /**
     * Binds one JSON name to a field: h is the name written and looked up, i allows writing and j
     * allows reading.
     */
    abstract static class b {
        final String h;
        final boolean i;
        final boolean j;

        protected b(String name, boolean serialized, boolean deserialized) {
            h = name;
            i = serialized;
            this.j = deserialized;
        }

        abstract void a(com.google.gson.stream.a_2 reader, Object value) throws IOException, IllegalAccessException;

        abstract void a(com.google.gson.stream.c writer, Object value) throws IOException, IllegalAccessException;

        abstract boolean a(Object value) throws IOException, IllegalAccessException;
    }
}
