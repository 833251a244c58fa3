/*
 * Binds the head row of the event list. In SD-card playback mode it shows the tip and disables the
 * title; otherwise it hides the tip and enables the title. With no state provider set, bind leaves
 * both views unchanged.
 */
package com.arcsoft.closeli.dhlive.viewholder;

import android.view.View;

import com.arcsoft.closeli.adapter.BaseViewHolder;
import com.pixplus.aws.R;

public class HeadViewHolder extends BaseViewHolder {
    private View tipView;
    private View titleView;
    private EventListContract.EventStateProvider stateProvider;


    public HeadViewHolder(View itemView) {
        super(itemView);
        tipView = itemView.findViewById(R.id.txtButTip);
        titleView = itemView.findViewById(R.id.txtTitle);
    }

    @Override
    public void bind(int position, Object data) {
        super.bind(position, data);
        if(null != stateProvider){
            tipView.setVisibility(stateProvider.needsSdCardPlayback() ? View.VISIBLE : View.GONE);
            titleView.setEnabled(!stateProvider.needsSdCardPlayback());
        }
    }

    public void setStateProvider(EventListContract.EventStateProvider stateProvider) {
        this.stateProvider = stateProvider;
    }
}
