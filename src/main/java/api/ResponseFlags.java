/*
 * Answers a yes/no question for each integer code through a fixed lookup table. The static block
 * enters a set of codes, each mapped to false, and flagFor reads that table, turning any code the
 * table lacks into true. The table is filled once when the class initializes and is only read
 * afterwards, so every caller sees the same shared state.
 */
package api;

import androidx.collection.SimpleArrayMap;

public class ResponseFlags {

    /**
     * Only false is ever stored, so a code's presence in this map is what makes flagFor return
     * false, and removing a code makes it answer true.
     */
    private static SimpleArrayMap<Integer, Boolean> flagsByCode = new SimpleArrayMap<>();
    static {
        // Listing order does not matter: SimpleArrayMap keeps keys sorted by hash code, which for
        // Integer is the value itself, and finds them by binary search, so a code can be added
        // anywhere in this block.
        flagsByCode.put(2, false);
        flagsByCode.put(12, false);
        flagsByCode.put(14, false);
        flagsByCode.put(9, false);
        flagsByCode.put(8, false);
        flagsByCode.put(15, false);
        flagsByCode.put(22, false);
        flagsByCode.put(16, false);
        flagsByCode.put(10, false);
        flagsByCode.put(34, false);
        flagsByCode.put(35, false);
        flagsByCode.put(36, false);
        flagsByCode.put(38, false);
        flagsByCode.put(51, false);
        flagsByCode.put(61, false);
        flagsByCode.put(26, false);
        flagsByCode.put(62, false);
        flagsByCode.put(65, false);
        flagsByCode.put(69, false);
        flagsByCode.put(70, false);

        flagsByCode.put(68, false);
        flagsByCode.put(66, false);
        flagsByCode.put(67, false);
        flagsByCode.put(80, false);
        flagsByCode.put(81, false);
        flagsByCode.put(72, false);
        flagsByCode.put(71, false);
        flagsByCode.put(74, false);
        flagsByCode.put(59, false);
        flagsByCode.put(82, false);
        flagsByCode.put(89, false);
        flagsByCode.put(99, false);
        flagsByCode.put(97, false);
        flagsByCode.put(96, false);
        flagsByCode.put(92, false);
        flagsByCode.put(99, false);
        flagsByCode.put(101, false);
        flagsByCode.put(102, false);
        flagsByCode.put(100, false);
        flagsByCode.put(101, false);
        flagsByCode.put(104, false);
        flagsByCode.put(105, false);
        flagsByCode.put(108, false);
        flagsByCode.put(55, false);
        flagsByCode.put(109, false);
        flagsByCode.put(110, false);
        flagsByCode.put(111, false);
        flagsByCode.put(112, false);
        flagsByCode.put(201, false);
        flagsByCode.put(119, false);
        flagsByCode.put(120, false);
        flagsByCode.put(122, false);
        flagsByCode.put(128, false);
        flagsByCode.put(127, false);
        flagsByCode.put(1002, false);
        flagsByCode.put(1001, false);
        flagsByCode.put(126, false);
        flagsByCode.put(131, false);
        flagsByCode.put(1003, false);
        flagsByCode.put(1000, false);
        flagsByCode.put(84, false);
        flagsByCode.put(118, false);
        flagsByCode.put(149, false);
    }

    /**
     * Example: flagFor(12) finds false and returns false, while flagFor(3) gets null from get and
     * returns true. The ternary unboxes flag only on the non-null branch, so a missing code cannot
     * throw a NullPointerException.
     */
    public static boolean flagFor(Integer code) {
        Boolean flag = flagsByCode.get(code);
        return flag == null ? true : flag;
    }
}
