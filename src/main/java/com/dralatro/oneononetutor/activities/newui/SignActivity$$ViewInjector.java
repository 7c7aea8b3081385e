/*
 * Binds each view field of a SignActivity to the view with the matching resource id in the given
 * source, and routes clicks on the failure text and the sign button to the activity's dataFail and
 * sign methods. The inject and reset methods touch the same twelve fields, so reset undoes every
 * binding that inject made.
 */
package com.dralatro.oneononetutor.activities.newui;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.view.SignTrackView;
import com.dralatro.tutor.whiteboard.view.CircleImageView;

public class SignActivity$$ViewInjector {

    /**
     * findRequiredView fails with the quoted description when the id is absent from source, so a
     * missing view stops the binding rather than leaving a null field.
     */
    public static void inject(ButterKnife.Finder finder, final SignActivity target, Object source) {
        target.ticketsGrid = (GridView) finder.findRequiredView(source, R.id.grid_ticket, "field 'ticketsGrid'");
        target.mTicket = (TextView) finder.findRequiredView(source, R.id.text_my_raffle_ticket, "field 'mTicket'");
        target.signDays = (SignTrackView) finder.findRequiredView(source, R.id.sign_days, "field 'signDays'");
        target.personalIcon = (CircleImageView) finder.findRequiredView(source, R.id.personal_icon_sign, "field 'personalIcon'");
        // The id comes from a different R class than the others, so the loading container belongs
        // to another resource package.
        target.loading = (LinearLayout) finder.findRequiredView(source, com.dralatro.casuallook.R.id.loading_container, "field 'loading'");
        target.signMain = (LinearLayout) finder.findRequiredView(source, R.id.layout_sign_main, "field 'signMain'");
        View view;
        // One lookup serves both the field and the listener, which is why the description names a
        // field and a method.
        view = finder.findRequiredView(source, R.id.get_data_fail, "field 'getDataFail' and method 'dataFail'");
        target.getDataFail = (TextView) view;
        // The listener holds the final target, so each click calls dataFail on the same activity
        // that was bound.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        target.dataFail();
                    }
                });
        target.signCoinTotal = (TextView) finder.findRequiredView(source, R.id.sign_coin_total, "field 'signCoinTotal'");
        target.userName = (TextView) finder.findRequiredView(source, R.id.text_user_name_sign, "field 'userName'");
        // The view variable is reused here, so the earlier listener stays attached to the failure
        // text.
        view = finder.findRequiredView(source, R.id.btn_sign, "field 'signBtn' and method 'sign'");
        target.signBtn = (Button) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        target.sign();
                    }
                });
        target.noTicket = finder.findRequiredView(source, R.id.no_ticket_container, "field 'noTicket'");
        target.gridTicketContainer = finder.findRequiredView(source, R.id.grid_ticket_container, "field 'gridTicketContainer'");
    }

    /**
     * Nulls the same twelve fields that inject sets, so the target no longer keeps its views after
     * this call.
     */
    public static void reset(SignActivity target) {
        target.ticketsGrid = null;
        target.mTicket = null;
        target.signDays = null;
        target.personalIcon = null;
        target.loading = null;
        target.signMain = null;
        target.getDataFail = null;
        target.signCoinTotal = null;
        target.userName = null;
        target.signBtn = null;
        target.noTicket = null;
        target.gridTicketContainer = null;
    }

}
