/*
 * Shows the contact page; tapping the phone text slides up a full-screen popup whose call button
 * opens the dialer with the number from string resources. The popup is built on the first tap and
 * reused. One onClick handles the page's buttons and the popup's buttons by view id.
 */
package cc.steam.sw.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cc.steam.sw.R;

/**
 * 联系我们: the shop's phone number and e-mail; tapping the number offers to dial it.
 */
public class ContactusUsActivity extends BaseActivity implements View.OnClickListener {

    private PopupWindow callPopup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactusus);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.txt_phone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.txt_phone:
                // Built lazily, so later taps show the same window with its listeners already
                // attached.
                if (callPopup == null) {
                    View view = getLayoutInflater().inflate(R.layout.activity_ppcallnumber, null);
                    callPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
                    callPopup.setAnimationStyle(R.style.popwin_mater_anim_style);
                    view.findViewById(R.id.btv_call).setOnClickListener(this);
                    view.findViewById(R.id.txt_cancel).setOnClickListener(this);
                }
                callPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            // btv_call and txt_cancel exist only inside the popup, so callPopup is already set
            // when they fire.
            case R.id.btv_call:
                callPopup.dismiss();
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.phonenumber))));
                break;
            case R.id.txt_cancel:
                callPopup.dismiss();
                break;
            default:
                break;
        }
    }
}
