/*
 * Hosts the about screens in one container, swapping among a main fragment, a coin rules fragment
 * and a services fragment. The INTENT_KEY extra picks the first screen; after that each fragment
 * sends message codes through its interaction listener, and the activity either replaces the
 * container content or finishes. Back presses are offered first to the coin and services fragments
 * through their back methods. Analytics session tracking follows onResume and onPause.
 */
package com.dralatro.login.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dralatro.login.R;
import com.dralatro.login.fragment.AboutMainFragment;
import com.dralatro.login.fragment.CoinPrincipleFragment;
import com.dralatro.login.fragment.ServicesFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于
 * 本界面为关于界面时交互的入口
 *
 */
public class AboutActivity extends BaseActivity implements AboutMainFragment.AboutMainFragInteractionListener,
        CoinPrincipleFragment.CoinPrincipleFragInteractionListener, ServicesFragment.ServicesFragInteractionListener
{
    private static final String TAG = "AboutActivity";

    public static final String INTENT_KEY = "aboutActivityState";

    /**
     * COIN_OUT and SERVICE_OUT are the values accepted from the intent, while COIN and SERVICE are
     * used when the main fragment navigates; the chosen value is passed to the fragment's
     * getInstance.
     */
    public static final int MAIN = 1;
    public static final int COIN_OUT = 5;
    public static final int SERVICE_OUT = 4;

    public static final int SERVICE = 2;
    public static final int COIN = 3;

    /**
     * Message codes that fragments pass to mainMsg, coinMsg and servicesMsg.
     */
    public static final int FRAG_MSG_FINISH = 0x1235;
    public static final int FRAG_MSG_COIN = 0x1236;
    public static final int FRAG_MSG_SERVICES = 0x1237;
    public static final int FRAG_MSG_MAIN = 0x1238;

    private static final int COMMAND_BASE = 0x1234;

    private int displayState = MAIN;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.fragment_about_phone);
        getParam();
    }

    private void getParam()
    {
        // A missing extra defaults to MAIN, and any value other than COIN_OUT or SERVICE_OUT,
        // including COIN and SERVICE, also opens the main screen.
        displayState = getIntent().getIntExtra(INTENT_KEY, MAIN);
        if(displayState == MAIN)
        {
            loadMain();
        }
        else if(displayState == COIN_OUT)
        {
            loadCoin(COIN_OUT);
        }
        else if(displayState == SERVICE_OUT)
        {
            loadServices(SERVICE_OUT);
        }
        else
        {
            loadMain();
        }
    }

    private void loadMain()
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The transaction is not added to the back stack, so back navigation between screens goes
        // through onBackPressed and the fragment messages.
        ft.replace(R.id.about_container, AboutMainFragment.getInstance()).commit();
    }

    private void loadCoin(int type)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.about_container, CoinPrincipleFragment.getInstance(type)).commit();
    }

    private void loadServices(int type)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.about_container, ServicesFragment.getInstance(type)).commit();
    }

    @Override
    public void mainMsg(int msg)
    {
        // FRAG_MSG_MAIN is ignored here, and coinMsg and servicesMsg ignore the coin and services
        // codes, so the coin and services screens can only return to main or finish.
        switch (msg)
        {
            case FRAG_MSG_FINISH:
                finish();
                break;
            case FRAG_MSG_COIN:
                loadCoin(COIN);
                break;
            case FRAG_MSG_SERVICES:
                loadServices(SERVICE);
                break;
            default:
                break;
        }
    }

    @Override
    public void coinMsg(int msg)
    {
        switch (msg)
        {
            case FRAG_MSG_FINISH:
                finish();
                break;
            case FRAG_MSG_MAIN:
                loadMain();
                break;
            default:
                break;
        }
    }


    @Override
    public void servicesMsg(int msg)
    {
        switch (msg)
        {
            case FRAG_MSG_FINISH:
                finish();
                break;
            case FRAG_MSG_MAIN:
                loadMain();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reports this activity's session start and pause to the analytics agent, paired with
        // onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed()
    {
        // With an empty container or the main fragment showing, the default back handling runs,
        // which finishes the activity since no fragment transactions were added to the back stack.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.about_container);
        if(f == null)
            super.onBackPressed();
        else if(f instanceof CoinPrincipleFragment)
            ((CoinPrincipleFragment)f).back();
        else if(f instanceof ServicesFragment)
            ((ServicesFragment)f).back();
        else
            super.onBackPressed();
    }
}
