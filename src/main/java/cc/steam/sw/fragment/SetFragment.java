/*
 * Settings menu whose rows open activities or other fragments through SWMainActivity. Account and
 * orders need a login; without one, LoginFragment is shown with framentType 2. getFragment makes a
 * new instance each time and records it in currentFragment, so only the first onResume after it
 * hides the bottom bar. Leaving the app takes two back presses within 2000 ms.
 */
package cc.steam.sw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.SWMainActivity;
import cc.steam.sw.activity.ContactusUsActivity;
import cc.steam.sw.activity.FeedBackActivity;
import cc.steam.sw.activity.InterestActivity;
import cc.steam.sw.activity.MineOrderActivity;
import cc.steam.sw.activity.VersionUpActivity;
import cc.steam.sw.utils.ToastUtil;

public class SetFragment extends BaseFragment implements View.OnClickListener {
    private static SetFragment fragment;
    /**
     * Unlike the lazily kept instances of the other fragments, a new fragment is made on every
     * call and stored for onResume to check.
     */
    public static SetFragment getFragment(){
        fragment = new SetFragment();
        currentFragment = fragment;
        return fragment;
    }
    @Override
    public void onBackPressed() {
        // exitTime holds the last warning press. A press at t=0 shows the toast; a press at t=1500
        // finishes the activity; a press at t=2500 would only show the toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtil.makeText(getActivity(), "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            getActivity().finish();
        }
    }
    /**
     * Set by getFragment and cleared by the first onResume that follows it.
     */
    private static BaseFragment currentFragment = null;
    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume after getFragment reaches this; later resumes, such as coming back
        // from a started activity, skip the hideBottom call here.
        if (currentFragment instanceof SetFragment) {
            SWMainActivity.getInstance().hideBottom(false);
            currentFragment = null;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_setting, container, false);
        // Runs each time the view is created, separately from the one-time check in onResume.
        SWMainActivity.getInstance().hideBottom(false);
        initView(contentView);
        return contentView;
    }
    private void initView(View view) {
        view.findViewById(R.id.account).setOnClickListener(this);
        view.findViewById(R.id.interest).setOnClickListener(this);
        // The interest row gets a listener but is hidden, so taps don't reach its case while it
        // stays gone.
        view.findViewById(R.id.interest).setVisibility(View.GONE);
        view.findViewById(R.id.collection).setOnClickListener(this);
        view.findViewById(R.id.ordermine).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.contactus).setOnClickListener(this);
        view.findViewById(R.id.ckupdate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One shared one-second lock for all rows: a tap on any row within 1000 ms of the last
        // accepted one is ignored.
        if (!isClick) {
            isClick = true;
            unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
            switch (v.getId()) {
                case R.id.interest:
                    Intent interestactiviy = new Intent(getActivity(), InterestActivity.class);
                    startActivity(interestactiviy);
                    break;
                case R.id.account:
                    if (SWApplication.isLogin()) {
                        SWMainActivity.getInstance().showFragment(AccountFragment.getFragment());
                    } else {
                        // Records 2 as LoginFragment.framentType before showing it, the same value
                        // used for the orders row.
                        LoginFragment.framentType = 2;
                        SWMainActivity.getInstance().showFragment(LoginFragment.getFragment());
                    }
                    break;
                case R.id.collection:
                    // Shows a new CollectFragment each time, without checking for a login.
                    SWMainActivity.getInstance().showFragment(new CollectFragment());
                    break;
                case R.id.ordermine:
                    if (SWApplication.isLogin()) {
                        Intent ordermineintent = new Intent(getActivity(), MineOrderActivity.class);
                        startActivity(ordermineintent);
                    } else {
                        LoginFragment.framentType = 2;
                        SWMainActivity.getInstance().showFragment(LoginFragment.getFragment());
                    }
                    break;
                case R.id.feedback:
                    Intent feedbackfgintent = new Intent(getActivity(), FeedBackActivity.class);
                    startActivity(feedbackfgintent);
                    break;
                case R.id.contactus:
                    Intent contactusfgintent = new Intent(getActivity(), ContactusUsActivity.class);
                    startActivity(contactusfgintent);
                    break;
                case R.id.ckupdate:
                    Intent versionupintent = new Intent(getActivity(), VersionUpActivity.class);
                    startActivity(versionupintent);
                    break;
            }
        }
    }

}
