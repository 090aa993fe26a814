/*
 * Result holder for one page of a member's owners: the member's ID, the page's offset and limit,
 * the total count and the owners on the page. Every field is a boxed value or a list left null
 * until its setter runs, so callers must check offset, limit and totalCount for null before
 * unboxing.
 */
package jp.melvoza.amebasp.common.platform.user;

import java.util.List;

/**
 * アメンバーのオーナー一覧の取得結果です。
 */
public class GetOwnerResult {

    private String memberMelvozaId;

    private Integer offset;

    private Integer limit;

    private Integer totalCount;

    private List<OwnerDto> ownerList;

    public String getMemberMelvozaId() {
        return memberMelvozaId;
    }

    public void setMemberMelvozaId(String memberMelvozaId) {
        this.memberMelvozaId = memberMelvozaId;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public List<OwnerDto> getOwnerList() {
        return ownerList;
    }

    public void setOwnerList(List<OwnerDto> ownerList) {
        this.ownerList = ownerList;
    }
}
