/*
 * Converts loosely typed values parsed from JSON, such as maps, lists and numbers, into a class or
 * generic type through JSONIC's convert, and finds the type argument a class supplies to a generic
 * interface or superclass. Conversions pass null through unchanged. getGenericType walks the
 * generic interfaces before the superclass, carrying type-variable bindings down each step.
 */
package jp.melvoza.amebasp.common.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * JSONから読み込んだ値(Map, List, 数値など)を指定の型に合わせます。
 */
public class ClassUtil {

    private ClassUtil() {
    }

    /**
     * 値を指定クラスに変換します。nullはnullのままです。
     */
    public static <T> T adjustObjectType(Object value, Class<T> clazz) {
        // The cast checks the converted object against clazz, so a result of another type raises
        // ClassCastException.
        return clazz.cast(adjustObjectType(value, (Type) clazz));
    }

    /**
     * 値を指定の型(List&lt;ThemeDto&gt;などの総称型も可)に変換します。nullはnullのままです。
     */
    public static Object adjustObjectType(Object value, Type type) {
        if (value == null) {
            return null;
        }
        return new JSON().convert(value, type);
    }

    /**
     * Mapのリストを指定クラスのリストに変換します。nullはnullのままです。
     */
    public static <T> List<T> convertMapListToFlatList(List<Map<String, Object>> mapList, Class<T> clazz) {
        if (mapList == null) {
            return null;
        }
        List<T> list = new ArrayList<T>(mapList.size());
        for (Map<String, Object> map : mapList) {
            list.add(adjustObjectType(map, clazz));
        }
        return list;
    }

    /**
     * clazzが実装する総称型インタフェース(またはクラス)genericClassの型引数を返却します。<br>
     * 型引数が決まらない場合はnullです。
     */
    public static Type getGenericType(Class<?> clazz, Class<?> genericClass) {
        return findTypeArgument(clazz, genericClass, new HashMap<TypeVariable<?>, Type>());
    }

    /**
     * One step of the walk: it binds the current type's parameters to their arguments, returns the
     * first argument once the raw class is genericClass, and otherwise recurses into interfaces
     * and then the superclass. Example: for A extends B<String>, where B<T> implements G<T>, the
     * walk binds T to String at B, then at G<T> swaps T for String and returns String.
     */
    private static Type findTypeArgument(Type type, Class<?> genericClass, Map<TypeVariable<?>, Type> bindings) {
        Class<?> raw;
        Map<TypeVariable<?>, Type> next = new HashMap<TypeVariable<?>, Type>();
        if (type instanceof ParameterizedType) {
            raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            TypeVariable<?>[] params = raw.getTypeParameters();
            for (int i = 0; i < params.length; i++) {
                // An argument that is a variable of the subclass is replaced by what that variable
                // was bound to, so a type passed through several generic levels arrives concrete.
                Type arg = bindings.containsKey(args[i]) ? bindings.get(args[i]) : args[i];
                next.put(params[i], arg);
            }
            if (raw == genericClass) {
                Type arg = next.get(params[0]);
                // Only the first type parameter is read; if it is still unbound, as when clazz
                // never fixes it, the result is null.
                return (arg instanceof TypeVariable) ? null : arg;
            }
        } else if (type instanceof Class) {
            raw = (Class<?>) type;
            if (raw == genericClass) {
                return null;
            }
        } else {
            // Any other kind of Type ends the search with null.
            return null;
        }
        for (Type iface : raw.getGenericInterfaces()) {
            Type found = findTypeArgument(iface, genericClass, next);
            if (found != null) {
                return found;
            }
        }
        Type superType = raw.getGenericSuperclass();
        // getGenericSuperclass is null for Object and for interfaces, where the search stops.
        return (superType == null) ? null : findTypeArgument(superType, genericClass, next);
    }
}
