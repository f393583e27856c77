/*
 * Stand-alone host that swaps login-flow fragments into R.id.container, starting with a new
 * LoginFragment. A static instance exposes the live activity. showIn lets a fragment move to
 * another screen without knowing whether it sits here or in SWMainActivity. The back key is passed
 * to the current fragment.
 */
package cc.steam.sw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import cc.steam.sw.R;
import cc.steam.sw.SWMainActivity;
import cc.steam.sw.fragment.BaseFragment;
import cc.steam.sw.fragment.LoginFragment;

/**
 * Hosts the login screens (LoginFragment, RegisterFragment, ChangePwdFragment, InterestFragment)
 * outside SWMainActivity: opened from the cart's checkout and when signed in elsewhere.
 */
public class LoginActivity extends FragmentActivity {

    private static LoginActivity instance = null;
    private BaseFragment currFragment = null;

    public static LoginActivity getInstance() {
        return instance;
    }

    /**
     * Shows f in the host of a login screen: this activity when host is one, else SWMainActivity.
     */
    public static void showIn(Activity host, BaseFragment f) {
        if (host instanceof LoginActivity) {
            ((LoginActivity) host).showFragment(f);
        } else {
            // Relies on SWMainActivity.getInstance() being set when the host isn't a
            // LoginActivity.
            SWMainActivity.getInstance().showFragment(f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_login);
        showFragment(LoginFragment.getFragment());
    }

    public void showFragment(BaseFragment baseFragment) {
        // Compares instances: each getFragment call creates a new fragment, so going to any screen
        // again still replaces it. commitAllowingStateLoss avoids an exception when the commit
        // comes after state was saved.
        if (currFragment != baseFragment) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, baseFragment).commitAllowingStateLoss();
            currFragment = baseFragment;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back is always consumed here; currFragment was set in onCreate.
            currFragment.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference only if it still points here, so a newer LoginActivity created
        // before this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
    }
}
