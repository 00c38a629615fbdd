/*
 * Gives the area comparators their shared result codes, a list-ranking helper and parsers for
 * [start, end] interval lists. Each subclass names its successor through
 * getNextPriorityAreaCompare, and its own methods call that successor when they want the next
 * dimension to decide. A null or empty list counts as unrestricted throughout, so it ranks as the
 * widest domain.
 */
package com.minovex.adsdk.core.area;

import java.util.List;

public abstract class AbsAreaCompare implements IAreaCompare {
    // 两个域同域，权重比较时
    public static final int IS_SAME_DOMAIN = 0;
    // 自身级别更大，权重比较时
    public static final int IS_BIGGER_DOMAIN = -1;
    // 自身级别小，权重比较时
    public static final int IS_SMALLER_DOMAIN = 1;

    /**
     * 字符串列表比较权重，完全包含另一列表且长度大于被包含列表者权重大；空列表视为不限制
     *
     * @param ownList 自身列表
     * @param compareList 被比较的列表
     * @return 自身列表为空，或包含被比较列表且更长则 IS_BIGGER_DOMAIN；
     * 被比较列表为空，或自身列表被包含且更短则 IS_SMALLER_DOMAIN；否则 IS_SAME_DOMAIN
     */
    protected int switchListDomain(List<String> ownList, List<String> compareList) {
        // An unrestricted list is wider than any real list: own [] against compare ["US"] gives
        // IS_BIGGER_DOMAIN, and the reverse gives IS_SMALLER_DOMAIN.
        if (listIsEmpty(ownList) && listIsEmpty(compareList)) {
            return IS_SAME_DOMAIN;
        }
        if (listIsEmpty(ownList)) {
            return IS_BIGGER_DOMAIN;
        }
        if (listIsEmpty(compareList)) {
            return IS_SMALLER_DOMAIN;
        }
        // Containment must come with a size difference: own ["US","CA"] against ["US"] is bigger,
        // ["US"] against ["US"] is the same, and partly overlapping lists such as ["US","CA"]
        // against ["US","GB"] also end as IS_SAME_DOMAIN.
        if (ownList.containsAll(compareList) && ownList.size() > compareList.size()) {
            return IS_BIGGER_DOMAIN;
        }
        if (compareList.containsAll(ownList) && compareList.size() > ownList.size()) {
            return IS_SMALLER_DOMAIN;
        }
        return IS_SAME_DOMAIN;
    }

    private static boolean listIsEmpty(List<String> list) {
        return list == null || list.size() == 0;
    }

    /**
     * 没数据或解析失败时，我们就当做不限制来用
     *
     * @param strList 数据列表
     * @return 解析的数据(不小于 0)
     */
    protected int parseIntervalStartValue(List<String> strList) {
        int result = 0;
        if (strList != null && strList.size() > 0) {
            try {
                // A non-numeric first entry makes parseInt throw, and the catch leaves the result
                // at the unrestricted start of 0.
                result = Integer.parseInt(strList.get(0));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Negative starts clamp to 0, so ["-5","10"] starts at 0.
            if (result < 0) {
                result = 0;
            }
        }
        return result;
    }

    /**
     * 没数据时，我们就当做不限制来用
     *
     * @param strList 数据列表
     * @return 解析的数据(不小于 0)
     */
    protected int parseIntervalEndValue(List<String> strList) {
        // The end needs a second entry, so a one-element list ["3"] reads as the open interval [3,
        // Integer.MAX_VALUE].
        int result = Integer.MAX_VALUE;
        if (strList != null && strList.size() > 1) {
            try {
                result = Integer.parseInt(strList.get(1));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (result < 0) {
                // A negative end such as "-1" means no upper bound, not an empty interval.
                result = Integer.MAX_VALUE;
            }
        }
        return result;
    }

    /**
     * 定义权重顺序
     *
     * @return 下一个权重
     */
    protected abstract IAreaCompare getNextPriorityAreaCompare();
}
