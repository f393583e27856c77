/*
 * Lets the user pick one of two payment types, stored as "1" or "2" under "type" in the
 * "zhifutype" preferences. On opening, the stored value decides which checkmark shows; a tap saves
 * the new value, sets SureOrderActivity.mactivity and closes the screen.
 */
package cc.steam.sw.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.steam.sw.R;

public class ZhifuTypeActivity extends BaseActivity implements OnClickListener {
	RelativeLayout rl_zhifubao;
	ImageView cb_choosezhifubao;
	ImageView cb_chooseweixing;
	RelativeLayout rl_weixing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhifu);
		initView();
	}

	private void initView() {
		rl_zhifubao = (RelativeLayout) findViewById(R.id.rl_zhifubao);
		rl_weixing = (RelativeLayout) findViewById(R.id.rl_weixing);
		cb_choosezhifubao = (ImageView) findViewById(R.id.cb_choosezhifubao);
		cb_chooseweixing = (ImageView) findViewById(R.id.cb_chooseweixing);
		rl_zhifubao.setOnClickListener(this);
		rl_weixing.setOnClickListener(this);
		SharedPreferences sp = getSharedPreferences("zhifutype", Context.MODE_PRIVATE);
		if (sp != null) {
			// Anything but "2", including no saved value, shows the first option as chosen.
			if ("2".equals(sp.getString("type", ""))) {
				cb_choosezhifubao.setVisibility(View.GONE);
				cb_chooseweixing.setVisibility(View.VISIBLE);
			} else {
				cb_choosezhifubao.setVisibility(View.VISIBLE);
				cb_chooseweixing.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_zhifubao:
			SharedPreferences sp = getSharedPreferences("zhifutype", Context.MODE_PRIVATE);
			if (sp != null) {
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("type", "1");
				// commit writes synchronously, so the choice is saved before finish returns to the
				// previous screen.
				edit.commit();
				// Static marker telling SureOrderActivity this screen was the last one closed.
				SureOrderActivity.mactivity = "ZhifuTypeActivity";
				finish();
			}
			break;
		case R.id.rl_weixing:
			SharedPreferences sp1 = getSharedPreferences("zhifutype", Context.MODE_PRIVATE);
			if (sp1 != null) {
				SharedPreferences.Editor edit = sp1.edit();
				edit.putString("type", "2");
				edit.commit();
				SureOrderActivity.mactivity = "ZhifuTypeActivity";
				finish();
			}
			break;
		default:
			break;
		}
	}
}
