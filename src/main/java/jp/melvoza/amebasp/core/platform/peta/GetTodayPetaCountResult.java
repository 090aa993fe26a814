/*
 * Holds today's count as a boxed Integer, so it can be null and must be checked before unboxing.
 */
package jp.melvoza.amebasp.core.platform.peta;

/**
 * 今日のペッタ数です。
 */
public class GetTodayPetaCountResult {

    private Integer count;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
