// Stand-in for Realm's RealmQuery: filters, limits and sorts in the order called.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private List<E> rows;

    @SuppressWarnings("unchecked")
    RealmQuery(List<Object> table) {
        rows = new ArrayList<>((List<E>) table);
    }

    private static Object value(Object row, String fieldName) {
        try {
            Field field = row.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field: " + fieldName, e);
        }
    }

    private RealmQuery<E> filter(String fieldName, Predicate<String> test) {
        rows.removeIf(row -> !test.test(String.valueOf(value(row, fieldName))));
        return this;
    }

    public RealmQuery<E> beginsWith(String fieldName, String value, Case casing) {
        return casing == Case.INSENSITIVE
                ? filter(fieldName, s -> s.regionMatches(true, 0, value, 0, value.length()))
                : filter(fieldName, s -> s.startsWith(value));
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return casing == Case.INSENSITIVE
                ? filter(fieldName, s -> s.toLowerCase().contains(value.toLowerCase()))
                : filter(fieldName, s -> s.contains(value));
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        // Compares string forms, so 1 and "1" match and a null field matches "null"; Realm
        // compares typed values.
        return filter(fieldName, s -> s.equals(String.valueOf(value)));
    }

    public RealmQuery<E> limit(long limit) {
        if (rows.size() > limit) {
            rows = rows.subList(0, (int) limit);
        }
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Comparator<E> comparator = Comparator.comparing(row -> (Comparable) value(row, fieldName));
        rows.sort(sortOrder == Sort.ASCENDING ? comparator : comparator.reversed());
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(rows);
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }
}
