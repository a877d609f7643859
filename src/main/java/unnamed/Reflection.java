package unnamed;

import java.lang.reflect.Field;

/**
 * Reaches a class's fields by name, declared in it or in a superclass.
 */
public final class Reflection {
    private final Class<?> type;

    private Reflection(Class<?> type) {
        this.type = type;
    }

    public static Reflection on(Class<?> type) {
        return new Reflection(type);
    }

    public Field getField(String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    public Object getFieldValue(Object target, String name) throws NoSuchFieldException, IllegalAccessException {
        return getField(name).get(target);
    }

    public void setFieldValue(String name, Object target, Object value) throws NoSuchFieldException, IllegalAccessException {
        getField(name).set(target, value);
    }
}
