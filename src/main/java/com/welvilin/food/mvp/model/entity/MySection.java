/*
 * Wraps either a header title or a loan detail item as an entry for a sectioned list, through the
 * SectionEntity base. It adds a more flag for headers and a position for items. It also adds
 * mHead, a reference to the enclosing loan group, which no constructor sets.
 */
package com.welvilin.food.mvp.model.entity;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.welvilin.food.app.http.business.loan.Loan;

public class MySection extends SectionEntity<Loan.DemoArrayBean.DetailBean> {
    private boolean isMore;
    public int mPosition=0;
    public Loan.DemoArrayBean mHead;

    /**
     * Only this header constructor sets isMore; the item constructors leave it false.
     */
    public MySection(boolean isHeader, String header, boolean isMroe) {
        super(isHeader, header);
        this.isMore=isMroe;
    }
    /**
     * position is stored in mPosition; the other constructors leave it 0.
     */
    public MySection(Loan.DemoArrayBean.DetailBean detailBean, int position){
        super(detailBean);
        mPosition=position;
    }

    public MySection(Loan.DemoArrayBean.DetailBean t) {
        super(t);
    }

    public boolean isMore() {
        return isMore;
    }

    public void setMore(boolean mroe) {
        isMore = mroe;
    }
}
