/*
 * Shows the outcome of a draw as a dialog. resultCoin selects a message, and together with
 * luckdownTime it selects the coin line and the button label. Both numbers travel through the
 * fragment arguments set by newInstance and are read in onCreate. They are rendered in
 * onViewCreated, after onCreateView has inflated and bound the views. The button either opens the
 * sharing screen or just closes the dialog, depending on its label.
 */
package com.dralatro.oneononetutor.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.activities.newui.MoreActivity;
import com.dralatro.oneononetutor.fragment.about.ShareFragment;
import com.dralatro.yu.feekbackandcomment.bean.ParamsInfo;

import java.util.ArrayList;

public class LuckDownResultDialog extends DialogFragment {
    private int resultCoin;
    private int luckdownTime;
    private String[] arrays;
    public static final String RESULT_COIN = "result_coin";
    public static final String LUCK_DOWN_TIME = "luck_down_time";

    @InjectView(R.id.text_result_txt)
    TextView resultText;
    @InjectView(R.id.text_result_coin)
    TextView resultCoinText;
    @InjectView(R.id.btn_result_back)
    Button backBtn;


    /**
     * The framework keeps arguments when the fragment is recreated, so the values survive a
     * rotation. onCreate reads them without a null check, so instances must come from this
     * factory.
     */
    public static LuckDownResultDialog newInstance(int resultCoin, int luckDownTime) {
        LuckDownResultDialog dialog = new LuckDownResultDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(RESULT_COIN, resultCoin);
        bundle.putInt(LUCK_DOWN_TIME, luckDownTime);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        resultCoin = bundle.getInt(RESULT_COIN);
        luckdownTime = bundle.getInt(LUCK_DOWN_TIME);
        // The array needs at least seven entries, since the -1 case reads index 6.
        arrays = getActivity().getResources().getStringArray(R.array.result_text);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_luck_down_result, container);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(getActivity());
        // Coin amounts map to messages: 1, 3 and 5 share index 1, and any value not listed leaves
        // resultText unchanged.
        switch (resultCoin) {
            case -1:
                resultText.setText(arrays[6]);
                break;
            case 0:
                resultText.setText(arrays[0]);
                break;
            case 1:
            case 3:
            case 5:
                resultText.setText(arrays[1]);
                break;
            case 10:
                resultText.setText(arrays[2]);
                break;
            case 20:
                resultText.setText(arrays[3]);
                break;
            case 50:
                resultText.setText(arrays[4]);
                break;
            case 100:
                resultText.setText(arrays[5]);
                break;
        }
        // Example: resultCoin 0 with luckdownTime 2 takes the third branch. resultCoin 20 with any
        // luckdownTime falls to the last branch, which shows the coin label followed by 20 and
        // sets the share label that back() checks for.
        if (resultCoin == -1 && luckdownTime == 0) {
            resultCoinText.setText(getActivity().getResources().getString(R.string.result_coin_text_continue));
            backBtn.setText(getActivity().getResources().getString(R.string.result_coin_btn_future));
        } else if (resultCoin == 0 && luckdownTime == 0) {
            resultCoinText.setText(getActivity().getResources().getString(R.string.result_coin_none));
            backBtn.setText(getActivity().getResources().getString(R.string.result_coin_btn_next));
        } else if (resultCoin == 0 && luckdownTime != 0) {
            resultCoinText.setText(getActivity().getResources().getString(R.string.result_coin_has_choice));
            backBtn.setText(getActivity().getResources().getString(R.string.result_coin_btn_once_more));
        } else {
            String str = getActivity().getResources().getString(R.string.coin) + String.valueOf(resultCoin);
            resultCoinText.setText(str);
            backBtn.setText("分享给好友");
        }
    }

    /**
     * When the button carries the share label, this builds a single ParamsInfo entry for
     * ShareFragment. Its bundle holds a message with the app name and resultCoin, and MoreActivity
     * is started with it. In every case the dialog is dismissed afterwards.
     */
    @OnClick(R.id.btn_result_back)
    void back() {
        if (backBtn.getText().equals("分享给好友")) {
            ArrayList<ParamsInfo> list = new ArrayList<ParamsInfo>();
            String type = getResources().getString(R.string.student_share);
            Bundle bundle = new Bundle();
            bundle.putString(ShareFragment.SHARE_CONTENT,
                    "我在" + getString(com.jit.video.R.string.app_name) + "抽中了" + resultCoin + getString(R.string.coin) + ",你也来测测人品吧。");
            list.add(new ParamsInfo(ShareFragment.class.getName(), type, bundle));
            MoreActivity.startMoreActivity(getActivity(), list, type, "cn.dorvemex.android.fullMark.Client");
        }
        dismiss();
    }
}
