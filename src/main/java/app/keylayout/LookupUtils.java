/*
 * Provides small reverse lookups: the key that holds a given value in a SparseIntArray, and all
 * map keys whose values match an expected value.
 */
package app.keylayout;

import android.util.SparseIntArray;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class LookupUtils {

    public static int findKeyByValue(SparseIntArray array, int targetValue) {

        // indexOfValue returns the first match in ascending key order, so with duplicate values
        // the lowest key wins; -1 also means not found, so a real key of -1 cannot be told apart
        // from no match.
        int index = array.indexOfValue(targetValue);
        if (index != -1) {
            return array.keyAt(index);
        }
        return -1;
    }

    /**
     * Matches are collected in the map's iteration order, and the result is an empty list when
     * none match.
     */
    public static <K, V> List<K> findKeysMatching(Map<K, V> map, V expectedValue) {
        return map.entrySet()
                .stream()
                .filter(entry -> matchesValue(expectedValue, entry))
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }

    // 辅助方法，处理不同类型的值比较逻辑
    @SuppressWarnings("unchecked")
    private static <V> boolean matchesValue(V expectedValue, Map.Entry<?, V> entry) {
        // String values match by substring, so a value "L1_TRIGGER" matches an expected "L1"; the
        // expected value is cast to String, so it must be a String whenever a value is one.
        if (entry.getValue() instanceof String) {
            return ((String) entry.getValue()).contains((String) expectedValue);
        } else {
            return Objects.equals(entry.getValue(), expectedValue); // 使用 equals 进行比较
        }
    }

}
