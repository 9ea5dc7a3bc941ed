/*
 * Converts objects to and from a stream of named values by reflection. The factory method a(gson,
 * type) collects bound fields for a non-primitive type and passes them, with an instance source
 * from constructorConstructor, to the nested a_2, which writes and reads whole objects through
 * them. Bound fields are kept in a LinkedHashMap keyed by every name a field answers to. Each
 * bound field, a subclass of b, holds its Field and the typeAdapter chosen for it, and does the
 * reflective get and set itself.
 */
package com.google.b.b.a;

import com.google.b.d_2;
import com.google.b.p;
import com.google.b.r;
import com.google.b.s;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Binds every field declared on the class and on each superclass up to Object, filtered by excluder
 * and named by fieldNamingPolicy.
 */
public final class i implements s {
	/**
	 * Gives, per type, the source of the instances a_2 creates before reading; it is also passed
	 * to d.a for fields that carry the com.google.b.a.b annotation.
	 */
	private final com.google.b.b.c constructorConstructor;
	private final d_2 fieldNamingPolicy;
	private final com.google.b.b.d excluder;

	public i(com.google.b.b.c constructorConstructor, d_2 fieldNamingPolicy, com.google.b.b.d excluder) {
		this.constructorConstructor = constructorConstructor;
		this.fieldNamingPolicy = fieldNamingPolicy;
		this.excluder = excluder;
	}

	/**
	 * Uses this factory's own excluder; the binding loop calls it once with true and once with
	 * false for each declared field.
	 */
	public boolean a(Field f, boolean serialize) {
		return a(f, serialize, this.excluder);
	}

	static boolean a(Field f, boolean serialize, com.google.b.b.d excluder) {
		// A field is bound for one direction only when both checks on excluder return false: one on its
		// declared type, one on the field itself.
		return (!excluder.a(f.getType(), serialize)) && (!excluder.a(f, serialize));
	}

	private List<String> a(Field f) {
		return a(this.fieldNamingPolicy, f);
	}

	/**
	 * Returns the names a field answers to, in order: only the policy's name when the field lacks
	 * the com.google.b.a.c annotation, otherwise annotation.a() followed by each annotation.b()
	 * entry. Order matters because the binding loop writes out only the first name and binds the
	 * others for reading only.
	 */
	static List<String> a(d_2 p, Field f) {
		com.google.b.a.c annotation = f.getAnnotation(com.google.b.a.c.class);

		List result = new LinkedList<String>();
		if (annotation == null) {
			result.add(p.a(f));
		} else {
			String first = annotation.a();
			result.add(first);
			for (String alternate : annotation.b()) {
				result.add(alternate);
			}
		}
		return result;
	}

	@Override
	public <T> r<T> a(com.google.b.e gson, com.google.b.c.a_2<T> type) {
		Class<?> raw = type.a();
		// Primitive classes are not assignable to Object, so a primitive type gets null here.
		if (!Object.class.isAssignableFrom(raw)) {
			return null;
		}
		// Fields are bound once here, when the adapter is made, not once per object.
		com.google.b.b.h<T> constructor = this.constructorConstructor.a(type);
		return new a_2<T>(constructor, a(gson, type, raw));
	}

	/**
	 * Builds the bound field for one name; a Field with several names gets one of these per name,
	 * each with its own typeAdapter.
	 */
	private b a(final com.google.b.e gson, final Field field, final String name,
			final com.google.b.c.a_2<?> fieldType, boolean serialize, boolean deserialize) {
		final boolean isPrimitive = com.google.b.b.i.a((Type) fieldType.a());

		return new b(name, serialize, deserialize) {
			// Resolved once when the bound field is created, so every read and write of this field
			// reuses it.
			final r<?> typeAdapter = i.this.a(gson, field, fieldType);

			@Override
			void a(com.google.b.d.c writer, Object value) throws IOException, IllegalAccessException {
				Object fieldValue = field.get(value);
				// A new l wraps typeAdapter with the declared type fieldType.b() on each write.
				l t = new l(gson, this.typeAdapter, fieldType.b());
				t.a(writer, fieldValue);
			}

			@Override
			void a(com.google.b.d.a_2 reader, Object value) throws IllegalAccessException {
				Object fieldValue = this.typeAdapter.b(reader);
				// a null value is not written into a primitive field
				if ((fieldValue != null) || (!isPrimitive))
					field.set(value, fieldValue);
			}

			@Override
			public boolean a(Object value) throws IllegalAccessException {
				// Returns false for a field that is not serialized, and also when the field holds
				// the object itself, so a self-reference is skipped instead of written.
				if (!this.serialized) {
					return false;
				}
				return field.get(value) != value;
			}
		};
	}

	/**
	 * A field with the com.google.b.a.b annotation uses the result of d.a when that is non-null;
	 * otherwise, or with no annotation, the adapter comes from gson.a for the field's type.
	 */
	private r<?> a(com.google.b.e gson, Field field, com.google.b.c.a_2<?> fieldType) {
		com.google.b.a.b annotation = (com.google.b.a.b) field
				.getAnnotation(com.google.b.a.b.class);
		if (annotation != null) {
			r result = d.a(this.constructorConstructor, gson, fieldType,
					annotation);
			if (result != null) {
				return result;
			}
		}

		return gson.a(fieldType);
	}

	/**
	 * One name bound to one field; serialized and deserialized keep the direction flags it was
	 * built with.
	 */
	abstract static class b {
		final String name;
		final boolean serialized;
		final boolean deserialized;

		protected b(String name, boolean serialized,
				boolean deserialized) {
			this.name = name;
			this.serialized = serialized;
			this.deserialized = deserialized;
		}

		abstract boolean a(Object value)
				throws IllegalAccessException;

		abstract void a(com.google.b.d.c writer, Object value)
				throws IOException, IllegalAccessException;

		abstract void a(com.google.b.d.a_2 reader, Object value)
				throws IllegalAccessException;
	}

	/**
	 * Fields are put subclass first, so a_2 writes them in that order; an interface yields an
	 * empty map.
	 */
	private Map<String, b> a(com.google.b.e gson, com.google.b.c.a_2<?> type,
			Class<?> raw) {
		Map<String, b> result = new LinkedHashMap<String, b>();
		if (raw.isInterface()) {
			return result;
		}
		Type declaredType = type.b();
		com.google.b.c.a_2 currentType = type;
		Class currentRaw = raw;

		// Each pass binds only currentRaw's own fields, then moves currentType to the generic
		// superclass derived from currentType, so later field types depend on the path from the
		// starting type.
		while (currentRaw != Object.class) {
			for (Field field : currentRaw.getDeclaredFields()) {
				boolean serialize = a(field, true);
				boolean deserialize = a(field, false);
				// A field excluded in both directions is skipped entirely and is never made
				// accessible.
				if ((serialize) || (deserialize)) {
					field.setAccessible(true);

					Type fieldType = com.google.b.b.b.a(currentType.b(), currentRaw,
							field.getGenericType());
					List<String> fieldNames = a(field);
					b previous = null;
					for (int i = 0; i < fieldNames.size(); i++) {
						String name = fieldNames.get(i);
						// Every name after the first is bound for reading only: serialize stays
						// false for the rest of this field's names.
						if (i != 0) {
							serialize = false;
						}
						b boundField = a(gson, field,
								name, com.google.b.c.a_2.a(fieldType), serialize,
								deserialize);

						// put returns the bound field the name had before, and only the first such
						// clash is kept. Example: a field named x in a subclass and another x in
						// its superclass make the second put return the subclass's bound field,
						// and the exception reports x.
						b replaced = result.put(name,
								boundField);
						if (previous == null) {
							previous = replaced;
						}
					}
					// All names are put before this check, so the map has already changed when it
					// throws.
					if (previous != null) {
						throw new IllegalArgumentException(declaredType
								+ " declares multiple JSON fields named "
								+ previous.name);
					}
				}
			}
			currentType = com.google.b.c.a_2.a(com.google.b.b.b.a(currentType.b(), currentRaw,
					currentRaw.getGenericSuperclass()));
			currentRaw = currentType.a();
		}

		return result;
	}

	/**
	 * Writes and reads objects through the map of bound fields it is given; nothing here changes
	 * that map.
	 */
	public static final class a_2<T> extends r<T> {
		private final com.google.b.b.h<T> constructor;
		private final Map<String, b> boundFields;

		private a_2(com.google.b.b.h<T> constructor,
				Map<String, b> boundFields) {
			this.constructor = constructor;
			this.boundFields = boundFields;
		}

		@Override
		public void a(com.google.b.d.c out, T value) throws IOException {
			// A null object produces only out.f().
			if (value == null) {
				out.f();
				return;
			}

			out.d();
			try {
				for (b boundField : this.boundFields
						.values()) {

					// Fields go out in map order, and only those whose gate a(value) passes; the
					// name is written before the value.
					if (boundField.a(value)) {
						out.a(boundField.name);
						boundField.a(out, value);
					}
				}
			} catch (IllegalAccessException e) {
				// Every bound field was made accessible while binding, so this branch is treated
				// as unreachable.
				throw new AssertionError();
			}
			out.e();
		}

		@Override
		public T b(com.google.b.d.a_2 in) {
			// A NULL token is consumed with in.j() and yields null without creating an instance.
			if (in.f() == com.google.b.d.b.NULL) {
				in.j();
				return null;
			}

			// The instance exists before any field is read; fields missing from the input keep
			// what constructor.a() gave them.
			T instance = this.constructor.a();
			try {
				in.c();
				while (in.e()) {
					String name = in.g();
					b field = this.boundFields
							.get(name);
					// Unknown names and fields bound for writing only go to in.n() instead of
					// being set on the instance.
					if ((field == null) || (!field.deserialized)) {
						in.n();
					} else
						field.a(in, instance);
				}
			} catch (IllegalStateException e) {
				// The IllegalStateException is rethrown wrapped in p.
				throw new p(e);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
			in.d();
			return instance;
		}
	}
}
