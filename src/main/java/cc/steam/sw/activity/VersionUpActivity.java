/*
 * Lets the user check for a newer app version: the first update_click fetches version info, and
 * later taps reuse the parsed versionNode. Any difference between the installed version name and
 * the server's vcode, not just a higher one, opens the update dialog, while equal values show a
 * toast.
 */
package cc.steam.sw.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.node.VersionNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.http.HttpManager;

/**
 * 软件版本更新
 */
public class VersionUpActivity extends BaseActivity {

	/**
	 * Built once on first use, so its message keeps the notes of the first VersionNode shown.
	 */
	private AlertDialog.Builder alert;
	private VersionNode versionNode;
	
	TextView txt_version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_versionupdate);
		txt_version = (TextView)findViewById(R.id.txt_version);
		txt_version.setText("version " + SWApplication.getInstance().getVersion());
	}
	
	
	public void update_click(View view) {
		// The server is only contacted on the first tap, or after a reply that did not parse.
		if(null == versionNode) {
			HttpManager.getInstance().requestGet(Constants.getVersionApi(), "正在检查...", this);
		}else {
			String versionName = SWApplication.getInstance().getVersion();
			if(! versionName.equals(versionNode.getVcode()))
				updateVersion(versionNode);
			else
				ToastUtil.makeText(this, "已是最新版本！");
		}
	}
	/**
	 * 提示更新
	 */
	public void updateVersion(final VersionNode versionNode){
		if (alert==null){
			alert = new AlertDialog.Builder(this);
			alert.setTitle("软件升级")
			.setMessage("发现新版本,建议立即更新使用.\n\n" + versionNode.getVerimprint())
			.setPositiveButton("更新", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens the file URL with ACTION_VIEW, leaving the download to whichever app
					// handles the link.
					Uri uri = Uri.parse(Constants.getFileUrl(versionNode.getVfile()));
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					dialog.dismiss();
				}
			});
			// Not cancelable by back press or outside touch; only the two buttons close it.
			alert.setCancelable(false);
			alert.create();
		}
		alert.show();
	}
	
	@Override
	public void onRequestEnd(String buf) {
		super.onRequestEnd(buf);
		// A null parse result leaves versionNode null and shows nothing, so the next tap asks the
		// server again.
		versionNode = ParseJson.parseVersionNode(buf);
		if(versionNode != null){
			try{				
				String versionName = SWApplication.getInstance().getVersion();
				if(! versionName.equals(versionNode.getVcode()))
					updateVersion(versionNode);
				else
					ToastUtil.makeText(this, "已是最新版本！");
			}catch(Exception e){
				e.printStackTrace();
			}	
		}
	}

	@Override
	public void onRequestFailed() {
		// Only a toast; versionNode is left untouched.
		ToastUtil.makeText(this,"操作失败！");
	}
}
