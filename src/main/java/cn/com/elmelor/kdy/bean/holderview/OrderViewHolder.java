/*
 * Order row holder built on BaseViewHolder; its public action buttons and stub containers are not
 * looked up here, so they stay null until code outside this class assigns them.
 */
package cn.com.elmelor.kdy.bean.holderview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.chad.library.adapter.base.BaseViewHolder;

public class OrderViewHolder extends BaseViewHolder {

    public Button mConfirmSubmit,mReceiveRefuse,mReceiveTurn,mReceiveSubmit,mTurnSubmit,mDefeatedSubmit;
    public ViewGroup mReceiveStub,mTookStub;

    public OrderViewHolder(View itemView) {
        super(itemView);
    }
}
