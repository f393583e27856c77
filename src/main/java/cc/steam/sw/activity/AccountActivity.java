/*
 * Shows the signed-in user's account screen with the head picture, links to the nickname and
 * password screens, and two bottom popups for logout and for replacing the picture. A new picture
 * comes from the camera or the gallery and is scaled down by SCALE on each side. It is shown at
 * once, saved as a PNG in a cache folder and sent as a multipart POST on a background thread. The
 * server reply is checked on the UI thread and, when it reports success, handed to
 * ParseJson.parseUserNode. Logout marks the stored user as exited, flags the main activity to show
 * the login view and finishes.
 */
package cc.steam.sw.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.SWMainActivity;
import cc.steam.sw.action.UserAction;
import cc.steam.sw.node.UserNode;
import cc.steam.sw.utils.AsyncImageLoader;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ImageTools;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ProgressDialogUtil;
import cc.steam.sw.utils.ToastUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

public class AccountActivity extends BaseActivity implements View.OnClickListener{

	private PopupWindow picPopupMenu = null;
	private PopupWindow logoutPopupMenu = null;
	private ProgressDialogUtil progressDialogUtil = null;
	/**
	 * Files to upload, keyed by the file name sent in the multipart part; showImageViews refills
	 * it with one entry before each upload.
	 */
	private Map<String, File> upfiles = new HashMap<String, File>();
	/**
	 * The scaled picture is kept so onResume shows it instead of reloading the remote photo; it is
	 * recycled in onDestroy.
	 */
	private Bitmap newBitmap = null;
	
	/**
	 * Divisor applied to both sides of a picked picture, e.g. 3000x2400 becomes 1000x800 through
	 * integer division.
	 */
	private static final int SCALE = 3;
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	
	private ImageView headpic;
	
	/**
	 * The last created instance, which killSelf uses to finish this screen from elsewhere.
	 */
	private static AccountActivity instance = null;
	
	private UserNode userNode;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		instance = this;
		
		setContentView(R.layout.activity_account);
		
		headpic = (ImageView)findViewById(R.id.headpic);
		
		findViewById(R.id.btn_tuichu).setOnClickListener(this);
		findViewById(R.id.txt_name).setOnClickListener(this);
		findViewById(R.id.txt_password).setOnClickListener(this);
		headpic.setOnClickListener(this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Read on every resume, so the user used for the photo URL and the upload account reflects
		// the latest change.
		userNode = SWApplication.getInstance().getUserNode();
		if(userNode != null){
			if(newBitmap != null){
				headpic.setImageBitmap(newBitmap);
				headpic.invalidate();
			}else{
				AsyncImageLoader.getInstance().displayHeadImage(Constants.getPhotoUrlSuo(userNode.getPhoto()), headpic);
			}
		}
	}
	
	@Override
	public void onClick(View v){
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_tuichu:
			showLogoutPopupMenu();
			break;
		case R.id.headpic:
			showPopupMenu();
			break;
		case R.id.txt_name:
			intent = new Intent(this,NickNameActivity.class);
			startActivity(intent);
			break;
		case R.id.txt_password:
			intent = new Intent(this,ChangePwdActivity.class);
			startActivity(intent);
			break;
		// Logout confirmation marks the stored user as exited, tells the main activity to show the
		// login view, then closes this screen.
		case R.id.txt_confirm:
			closePopupMenu();
			closeLogoutPopupMenu();
			UserAction.getInstance().exitUserNode();
			SWMainActivity.isShowLoginVeiw = true;
			finish();
			break;
		// The cancel button exists in both popups and shares this id, so both popups are closed
		// whichever one is showing.
		case R.id.txt_cancel:
			closePopupMenu();
			closeLogoutPopupMenu();
			break;
		case R.id.txt_pai:// 跳转拍照
			closePopupMenu();
			takePic();
			break;
		case R.id.txt_select:// 跳转相册
			closePopupMenu();
			selectPic();
			break;
		default:
			break;
		}
	}

	private void showPopupMenu() {
		// The popup is built lazily; closePopupMenu nulls the field, so each later show inflates a
		// fresh view.
		if (picPopupMenu == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mView = inflater.inflate(R.layout.selectorpic_view, null);
			// 创建PopupWindow对象
			picPopupMenu = new PopupWindow(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
			// 设置动画效果
			picPopupMenu.setAnimationStyle(R.style.popwin_mater_anim_style);

			mView.findViewById(R.id.txt_cancel).setOnClickListener(this);
			mView.findViewById(R.id.txt_pai).setOnClickListener(this);
			mView.findViewById(R.id.txt_select).setOnClickListener(this);
		}

		picPopupMenu.setFocusable(false);
		picPopupMenu.setOutsideTouchable(true);
		picPopupMenu.update();
		// Anchored to the accountv view and placed at the bottom with no offset.
		picPopupMenu.showAtLocation((View) findViewById(R.id.accountv), Gravity.BOTTOM, 0, 0);
	}

	private void closePopupMenu() {
		if (picPopupMenu != null) {
			picPopupMenu.dismiss();
		}
		picPopupMenu = null;
	}

	
	private void showLogoutPopupMenu() {
		if (logoutPopupMenu == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mView = inflater.inflate(R.layout.logout_view, null);
			// 创建PopupWindow对象
			logoutPopupMenu = new PopupWindow(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
			// 设置动画效果
			logoutPopupMenu.setAnimationStyle(R.style.popwin_mater_anim_style);

			mView.findViewById(R.id.txt_confirm).setOnClickListener(this);
			mView.findViewById(R.id.txt_cancel).setOnClickListener(this);
		}

		logoutPopupMenu.setFocusable(false);
		logoutPopupMenu.setOutsideTouchable(true);
		logoutPopupMenu.update();
		logoutPopupMenu.showAtLocation((View) findViewById(R.id.accountv), Gravity.BOTTOM, 0, 0);
	}

	private void closeLogoutPopupMenu() {
		if (logoutPopupMenu != null) {
			logoutPopupMenu.dismiss();
		}
		logoutPopupMenu = null;
	}
	
	public void takePic() {
		// The camera writes its result to a file on external storage, so the capture is refused
		// with a toast when storage is not mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// image.jpg in the storage root is the same path onActivityResult decodes for
			// TAKE_PICTURE; each capture overwrites it.
			File dir = Environment.getExternalStorageDirectory();
			// Uri类是一个资源标示符。这里就用到了他的一个fromFile(File file)方法。来将File转换成了一个Uri资源标示符
			Uri imageUri = Uri.fromFile(new File(dir, "image.jpg"));
			// 这边就指定了存放照片的路径和名称
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		} else {
			Toast.makeText(this, R.string.sdcard_error_info, Toast.LENGTH_SHORT).show();
		}
	}

	public void selectPic() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		openAlbumIntent.setType("image/*");
		// 调用系统接口来得到他的图片
		startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed pick leaves the current picture and upload state unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				String thumbFile = Environment.getExternalStorageDirectory() + "/image.jpg";
				Bitmap thumbBitmap = BitmapFactory.decodeFile(thumbFile);// 读取本地照片变为bitmap
				// A photo that cannot be read skips both display and upload.
				if (thumbBitmap != null) {
					newBitmap = ImageTools.zoomBitmap(thumbBitmap, thumbBitmap.getWidth() / SCALE, thumbBitmap.getHeight() / SCALE); // 处理成压缩图片
					thumbBitmap.recycle();
					showImageViews();// 向服务器传递照片并显示缩略图
				}
				break;
			case CHOOSE_PICTURE:
				ContentResolver resolver = getContentResolver();
				// For the gallery, the picture comes back as a content Uri in the result Intent
				// and is decoded through the ContentResolver.
				Uri originalUri = data.getData();
				Bitmap selectBitmap = null;
				try {
					selectBitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
					if (selectBitmap != null) {
						newBitmap = ImageTools.zoomBitmap(selectBitmap, selectBitmap.getWidth() / SCALE, selectBitmap.getHeight() / SCALE);
						// The full-size bitmap is recycled once the scaled copy exists; only
						// newBitmap is kept.
						selectBitmap.recycle();
						showImageViews();// 向服务器传递照片并显示缩略图
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	private void showImageViews() {
		
		headpic.setImageBitmap(newBitmap);
		headpic.invalidate();
		
		// upfiles is emptied first, so each upload sends only the new picture (tmpimg0.png).
		upfiles.clear();
		// A cache folder under external storage; the picture is written to disk first because the
		// request streams the file from there.
		String filePath = String.format("%s/SWork/Cache/", Environment.getExternalStorageDirectory());
		String fileName = String.format("tmpimg%d.png", upfiles.size());

		ImageTools.savePhotoToSDCard(newBitmap, filePath, fileName);

		upfiles.put(fileName, new File(filePath, fileName));

		uploadFile();
	}

	public void uploadFile() {

		if (progressDialogUtil == null) {
			progressDialogUtil = new ProgressDialogUtil(this, R.string.empty, R.string.shangchuaning, false);
		}

		progressDialogUtil.showProgress();

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// A random boundary separates the parts. For each file the body holds
					// --boundary, the part headers, a blank line, the file bytes and a CRLF, and
					// --boundary-- closes the body.
					String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
					String PREFIX = "--", LINEND = "\r\n";
					String MULTIPART_FROM_DATA = "multipart/form-data";
					String CHARSET = "UTF-8";
					// The upload URL is built from the account of the user read in onResume.
					URL url = new URL(Constants.uploadPhotoApi(userNode.getAccount()));
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.setDoOutput(true); // 允许输出
					conn.setUseCaches(false);
					conn.setRequestMethod("POST"); // Post方式
					conn.setRequestProperty("connection", "keep-alive");
					conn.setRequestProperty("Charsert", "UTF-8");
					conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);

					DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
					// 上传文件
					if (upfiles != null) {
						for (Entry<String, File> file : upfiles.entrySet()) {
							StringBuilder sb1 = new StringBuilder();
							sb1.append(PREFIX);
							sb1.append(BOUNDARY);
							sb1.append(LINEND);
							sb1.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getKey() + "\"" + LINEND);
							sb1.append("Content-Type: multipart/form-data; charset=" + CHARSET + LINEND);
							sb1.append(LINEND);
							outStream.write(sb1.toString().getBytes());
							// File bytes are copied in 1 KB chunks straight into the request
							// stream.
							try (InputStream is = new FileInputStream(file.getValue())) {
								byte[] buffer = new byte[1024];
								int len = 0;
								while ((len = is.read(buffer)) != -1) {
									outStream.write(buffer, 0, len);
								}
							}
							outStream.write(LINEND.getBytes());
						}
					}

					// 请求结束标志
					byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
					outStream.write(end_data);
					outStream.flush();
					// 读取响应内容
					InputStreamReader is = new InputStreamReader(conn.getInputStream(), CHARSET);
					StringBuffer response = new StringBuffer();
					int ch;
					while ((ch = is.read()) != -1) {
						response.append((char) ch);
					}
					
					checkUploadFile(response.toString());
					
					if (outStream != null) {
						outStream.close();
					}
					
				} catch (Exception e) {
					// Any failure in building, sending or reading the request ends in the same
					// failure toast.
					showToast("头像上传失败!");
				}finally{
					if (conn != null) conn.disconnect();
					// The progress dialog is closed whether the upload succeeded or not.
					progressDialogUtil.closeProgress();
				}
			}
		}).start();
	}

	
	/**
	 * Posts to the UI thread because the upload thread calls it; only a reply that parseReqSuccess
	 * accepts is passed to parseUserNode.
	 */
	protected void checkUploadFile(final String buf){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(ParseJson.parseReqSuccess(buf)){
					showToast("头像上传成功!");
					ParseJson.parseUserNode(buf);
				}else{
					showToast("头像上传失败!");
				}
			}
		});
	}
	
	/**
	 * Toasts are posted to the UI thread so the upload thread can call this.
	 */
	private void showToast(final String mess){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				ToastUtil.makeText(AccountActivity.this, mess);
			}
		});
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(newBitmap != null){
			newBitmap.recycle();
			newBitmap = null;
		}
	}
	
	/**
	 * Finishes the most recently created instance, if there is one.
	 */
	public static void killSelf(){
		if(instance != null){
			instance.finish();
		}
	}
}
