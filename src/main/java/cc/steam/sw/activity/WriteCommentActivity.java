/*
 * Lets the user write a comment, attach up to six pictures and post them together in one multipart
 * request. Pictures come from the camera or from a multi-image selector; each is keyed in upfiles
 * by a unique upload name, and that key is also the tag of its thumbnail. One popup serves both
 * adding and replacing or deleting, and selImgView decides which. Submitting starts a background
 * upload and a progress dialog that a timer advances on the main thread. Upload success, failure
 * or cancel ends with the timer stopped and the dialog closed.
 */
package cc.steam.sw.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.node.ThingNode;
import cc.steam.sw.node.UserNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ImageTools;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;

import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.squareup.picasso.Picasso;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 撰写评论（可附图片）
 */
@SuppressLint("DefaultLocale")
public class WriteCommentActivity extends BaseActivity implements OnClickListener {
	/**
	 * Built lazily and set back to null on every close, so the next show inflates a fresh popup
	 * for the image just tapped.
	 */
	private PopupWindow picPopupMenu = null;
	private LinearLayout imgviews = null;
	/**
	 * Upload name to file; its size drives the six-image limit, the progress estimate and the
	 * parts of the upload body.
	 */
	private Map<String, File> upfiles = new HashMap<String, File>();
	private Bitmap newBitmap = null;
	private ImageView btn_add = null;
	/**
	 * Thumbnail the popup acts on; null means the popup adds new images instead of replacing one.
	 */
	private ImageView selImgView = null;
	private String selPhotoName = "";
	/** Numbers the upload names; never reused, so a name stays unique after a deletion. */
	private int photoNo = 0;
	/* 用来标识请求照相功能的activity */
	private static final int TAKE_PICTURE = 0;
	/* 用来标识请求gallery的activity */
	private static final int CHOOSE_PICTURE = 1;
	/**
	 * Camera photos are shrunk to a third per side, e.g. 3000x2000 becomes 1000x666.
	 */
	private static final int SCALE = 3;// 照片缩小比例
	/**
	 * Object id sent with the comment; static, so every instance shares it.
	 */
	public static int oid = 0;
	private UserNode userNode;
	private EditText edit_yijian;
	/**
	 * Its comment count is raised by one after a successful post.
	 */
	public static ThingNode thingNode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_writecomment);
		intView();
	}

	private void intView() {
		userNode = SWApplication.getInstance().getUserNode();
		imgviews = (LinearLayout) findViewById(R.id.imgviews);
		btn_add = (ImageView) findViewById(R.id.btn_add);// 打开选择图片路径,
		edit_yijian = (EditText) findViewById(R.id.edit_comment);
		findViewById(R.id.btn_commit).setOnClickListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);
	}

	/**
	 * The target view and name are recorded only when the popup is built, and the delete row is
	 * shown only for an existing thumbnail (imgView not null).
	 */
	private void showPopupMenu(ImageView imgView, String photoName) {
		if (picPopupMenu == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View mView = inflater.inflate(R.layout.selectorpic_view, null);
			picPopupMenu = new PopupWindow(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
			// 动画效果
			picPopupMenu.setAnimationStyle(R.style.popwin_mater_anim_style);
			mView.findViewById(R.id.txt_cancel).setOnClickListener(this);
			mView.findViewById(R.id.txt_pai).setOnClickListener(this);
			mView.findViewById(R.id.txt_select).setOnClickListener(this);
			mView.findViewById(R.id.txt_delete).setOnClickListener(this);
			if (imgView != null) {
				mView.findViewById(R.id.deleteview).setVisibility(View.VISIBLE);
			} else {
				mView.findViewById(R.id.deleteview).setVisibility(View.GONE);
			}
			selImgView = imgView;
			selPhotoName = photoName;
		}
		// Non-focusable but dismissed by an outside touch; it is anchored at the bottom of the
		// shaiview layout.
		picPopupMenu.setFocusable(false);
		picPopupMenu.setOutsideTouchable(true);// 设置允许在外点击消失
		picPopupMenu.update();// 通知布局改变
		picPopupMenu.showAtLocation((View) findViewById(R.id.shaiview), Gravity.BOTTOM, 0, 0);
	}

	private void closePopupMenu() {
		if (picPopupMenu != null) {
			picPopupMenu.dismiss();
		}
		// Nulling forces showPopupMenu to rebuild and record the next target.
		picPopupMenu = null;
	}

	@Override
	public void onClick(View v) {
		// Taps that arrive while isClick is set are dropped; a one-second delayed message is
		// posted to unlockHandler for each accepted tap, even one that returns early below.
		if(!isClick){
			isClick = true;
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			switch (v.getId()) {
			case R.id.btn_add:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit_yijian.getWindowToken(), 0);
				showPopupMenu(null, "");
				break;
			case R.id.btn_commit:
				String content = edit_yijian.getText().toString().trim();
				// Content is trimmed, so whitespace alone counts as empty and nothing is sent.
				if ("".equals(content)) {
					ToastUtil.makeText(this, "要偷懒～，写些内容吧");
					return;
				}
				if (upfiles.size() > 6) {
					ToastUtil.makeText(this, "图片不得超过六张!");
					return;
				}
				UpLoad();
				break;
			case R.id.txt_cancel:
				closePopupMenu();
				break;
			case R.id.txt_pai:
				closePopupMenu();
				takePic();
				break;
			case R.id.txt_select:
				closePopupMenu();
				selectPic();
				break;
			case R.id.txt_delete:
				closePopupMenu();
				// Removes both the thumbnail and its upload entry; the add button returns once
				// fewer than six remain.
				imgviews.removeView(selImgView);
				upfiles.remove(selPhotoName);
				if (upfiles.size() < 6) {
					btn_add.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
		}

	}

	ProgressDialog mProgressDlg;
	volatile boolean misCancel = false;
	TimerTask mTask;
	Timer mTimer;

	/**
	 * Dialog and timer are created only when no dialog exists; misCancel is reset so a new upload
	 * is not treated as cancelled.
	 */
	public void UpLoad() {
		if (mProgressDlg == null) {
			ShowProgressDlg();
			StartProgressTimer();
		}
		misCancel = false;
		uploadFile();
	}

	/**
	 * TimerTask runs off the main thread, so it only posts a message every 500 ms and the handler
	 * touches the dialog; the timer is a daemon timer.
	 */
	void StartProgressTimer() {
		mTask = new TimerTask() {
			@Override
			public void run() {

				Message message = new Message();
				message.what = 1;
				mProgresshandler.sendMessage(message);
			}
		};
		mTimer = new Timer(true);
		mTimer.schedule(mTask, 1, 500);
	}

	void ShowProgressDlg() {
		// Fixed range 0 to 100 and not cancelable by back or outside touch; only its button stops
		// it early.
		mProgressDlg = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDlg.setMessage("等待提交");
		mProgressDlg.setMax(100);
		mProgressDlg.setButton(DialogInterface.BUTTON1, "取消", mOnClickListener);
		mProgressDlg.setCanceledOnTouchOutside(false);
		mProgressDlg.setCancelable(false);
		mProgressDlg.setProgress(0);
		mProgressDlg.show();
	}

	private int[] skres = { 1, 2, 3, 4, 5 };

	/**
	 * Uses the clock as a cheap random source: the millisecond time is cast to int (possibly
	 * negative), taken modulo 5 and made positive, so the index is 0 to 4 and the result 1 to 5,
	 * e.g. 1234567 % 5 = 2 gives 3.
	 */
	private int getRandNumber() {
		long randomNum = System.currentTimeMillis();
		int nextInt = (int) randomNum % skres.length;
		nextInt = Math.abs(nextInt);
		System.out.println("nextInt=" + nextInt);
		return skres[nextInt];
	}

	DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			if (mProgressDlg != null) {
				try {
					// Dialog sits two classes above ProgressDialog; clearing its mShowing field
					// keeps the dialog on screen when the button's automatic dismissal runs, and
					// CloseProgressDlg sets it back before dismissing.
					Field field = dialog.getClass().getSuperclass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					// 将mShowing变量设为false，表示对话框已关闭
					field.set(dialog, false);
					// A first press marks the upload cancelled and tears down timer and dialog; if
					// misCancel was already set, it is cleared instead.
					if (misCancel == false) {
						misCancel = true;
						KillProgressTimer();
						CloseProgressDlg();
					} else
						misCancel = false;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	};
	/**
	 * Each tick moves the bar toward the estimate from GetPrecent: a gap above 10 jumps 1 to 5
	 * points, a smaller gap moves 1, e.g. target 99 at 20 jumps, at 95 steps by one. Reaching 100
	 * or a missing dialog stops the timer.
	 */
	@SuppressLint("HandlerLeak")
	final Handler mProgresshandler = new Handler() {

		public void handleMessage(Message msg) {
			if (mProgressDlg != null && mProgressDlg.isShowing()) {
				int iPrecent = GetPrecent();
				if (iPrecent == 100) {
					KillProgressTimer();
					CloseProgressDlg();
				} else {
					int iCurPrecent = mProgressDlg.getProgress();
					if (iPrecent > iCurPrecent && !misCancel) {
						if (iPrecent - iCurPrecent > 10)
							mProgressDlg.setProgress(mProgressDlg.getProgress() + getRandNumber());
						else
							mProgressDlg.setProgress(mProgressDlg.getProgress() + 1);
					}
				}
			} else {
				KillProgressTimer();
			}
		}
	};

	/**
	 * Counts files in key order until the first missing or empty one and scales to 99, e.g. 4
	 * files with the third empty gives 99*2/4 = 49. With no files it is 99, and it never falls
	 * below the bar, so 100 appears only after the upload thread sets the bar to 100.
	 */
	public int GetPrecent() {
		if (misCancel)
			return 0;
		int iTotal = upfiles.size();

		if (iTotal == 0)
			return 99;

		int iCurFile = 0;
		for (String key : upfiles.keySet()) {
			if (upfiles.get(key).length() == 0) {
				break;
			}
			iCurFile++;
		}
		int iPrecent = 99 * iCurFile / iTotal;
		if (iPrecent < mProgressDlg.getProgress())
			iPrecent = mProgressDlg.getProgress();
		return iPrecent;
	}

	/**
	 * Each part is nulled after cancelling, so repeated calls do nothing.
	 */
	void KillProgressTimer() {
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	/**
	 * mShowing is set back to true so dismiss actually closes the dialog; mProgressDlg is then
	 * nulled, which the handler, the cancel listener and UpLoad all check.
	 */
	void CloseProgressDlg() {
		try {
			Field field = mProgressDlg.getClass().getSuperclass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为true，使dismiss能真正关闭对话框
			field.set(mProgressDlg, true);
			if (mProgressDlg != null) {
				mProgressDlg.dismiss();
				mProgressDlg = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 调用系统相机
	 */
	public void takePic() {
		// 判断存储卡是否可以用，可用进行存储
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The camera writes to a fixed image.jpg that onActivityResult reads back and that
			// each shot overwrites.
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
					"image.jpg"));
			// 指定照片保存路径（SD卡），image.jpg为一个临时文件，每次拍照后都会被替换
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		} else {
			Toast.makeText(this, R.string.sdcard_error_info, Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 调用相册
	 */
	public void selectPic() {
		startCreamActivity();
	}

	/**
	 * 开启多选择照片
	 */
	private void startCreamActivity() {
		// Multi-select mode, up to six picks, with a camera entry in the picker.
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		final int selectedMode = MultiImageSelectorActivity.MODE_MULTI;
		boolean showCamera = true;
		int maxNum = 6;
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxNum);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, selectedMode);
		startActivityForResult(intent, CHOOSE_PICTURE);
	}

	/*
	 * 从相机或者相册返回照片关闭当前PopupWindow，然后加载最新的图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				// The full-size decode is recycled once the scaled copy exists.
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
						+ "/image.jpg");
				newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / SCALE,
						bitmap.getHeight() / SCALE);
				bitmap.recycle();
				showImageViews();
				break;
			case CHOOSE_PICTURE:
				imageList = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
				showImageViews(imageList);
				break;
			}
		}
	}

	private ArrayList<String> imageList;

	/**
	 * With no selected thumbnail every path is added until six are held, e.g. four held and five
	 * picked adds only two; otherwise the first path replaces the selected image.
	 */
	private void showImageViews(ArrayList<String> imageList) {
		int imgvieww = (int) getResources().getDimension(R.dimen.imgvieww);
		if (selImgView == null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgvieww, imgvieww);
			params.rightMargin = 6;
			for (int i = 0; i < imageList.size(); i++) {
				File sfFile = new File(imageList.get(i));
				// The name is prefixed with the next photoNo, so picking the same file twice
				// gives separate keys, e.g. "0a.jpg" then "1a.jpg".
				final String photoName = String.format("%d%s", photoNo++, sfFile.getName());
				upfiles.put(photoName, sfFile);
				final ImageView imageView = new ImageView(this);
				imgviews.addView(imageView);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				imageView.setLayoutParams(params);
				Picasso.with(this).load(Scheme.FILE.wrap(sfFile.getPath()))
						.placeholder(R.drawable.default_error).resize(imgvieww, imgvieww)
						.centerCrop().into(imageView);
				imgviews.invalidate();
				// The add button is resized to match a thumbnail.
				RelativeLayout.LayoutParams vparams = (RelativeLayout.LayoutParams) btn_add
						.getLayoutParams();
				vparams.height = imgvieww;
				vparams.width = imgvieww;
				btn_add.setLayoutParams(vparams);
				// The tag follows the key when the image is replaced; a tap hands it to the popup.
				imageView.setTag(photoName);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						showPopupMenu(imageView, (String) imageView.getTag());
					}
				});
				// 最多六张图片
				if (upfiles.size() >= 6) {
					break;
				}
			}
			// Hidden at six so no more can be added.
			if (upfiles.size() >= 6) {
				btn_add.setVisibility(View.GONE);
			} else {
				btn_add.setVisibility(View.VISIBLE);
			}
		} else {
			// Replacing an image takes only the first selected path, keyed like an added one.
			upfiles.remove(selPhotoName);
			File sfFile = new File(imageList.get(0));
			final String photoName = String.format("%d%s", photoNo++, sfFile.getName());
			upfiles.put(photoName, sfFile);
			selImgView.setTag(photoName);
			Picasso.with(this).load(Scheme.FILE.wrap(sfFile.getPath()))
					.placeholder(R.drawable.default_error).resize(imgvieww, imgvieww).centerCrop()
					.into(selImgView);
			imgviews.invalidate();
		}

	}

	/**
	 * Saves the scaled camera photo as a PNG in the cache folder, then either replaces the
	 * selected thumbnail or adds a new one, as in the list version.
	 */
	private void showImageViews() {
		String saveDir = String.format("%s/SWork/Cache/", Environment.getExternalStorageDirectory());
		// The index is the next photoNo, e.g. tmpimg2.png after two images were added, even if
		// one of them was deleted since.
		final String photoName = String.format("tmpimg%d.png", photoNo++);
		ImageTools.savePhotoToSDCard(newBitmap, saveDir, photoName);
		upfiles.put(photoName, new File(saveDir, photoName));
		// The new key is already in, so the old key is removed after it.
		if (selImgView != null) {
			upfiles.remove(selPhotoName);
			selImgView.setTag(photoName);
			selImgView.setImageBitmap(newBitmap);
			selImgView.invalidate();
			imgviews.invalidate();
		} else {
			int imgvieww = (int) getResources().getDimension(R.dimen.imgvieww);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgvieww, imgvieww);
			params.rightMargin = 6;
			final ImageView imageView = new ImageView(this);
			imgviews.addView(imageView);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			imageView.setLayoutParams(params);
			imageView.setImageBitmap(newBitmap);
			imageView.invalidate();
			imgviews.invalidate();
			RelativeLayout.LayoutParams vparams = (RelativeLayout.LayoutParams) btn_add
					.getLayoutParams();
			vparams.height = imgvieww;
			vparams.width = imgvieww;
			btn_add.setLayoutParams(vparams);
			imageView.setTag(photoName);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showPopupMenu(imageView, (String) imageView.getTag());
				}
			});
			if(upfiles.size() >= 6)
				btn_add.setVisibility(View.GONE);
			else
				btn_add.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on a new thread. Text, object and user ids go in the URL (the text URL-encoded);
	 * pictures go in the multipart body, and the token in the Authorization header.
	 */
	public void uploadFile() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
					String PREFIX = "--", LINEND = "\r\n";
					String MULTIPART_FROM_DATA = "multipart/form-data";
					String CHARSET = "UTF-8";
					String content = edit_yijian.getText().toString().trim();
					HttpURLConnection conn = (HttpURLConnection) new URL(Constants.commentSaveApi(
							oid, userNode.getId(), URLEncoder.encode(content, "UTF-8"), 0))
							.openConnection();
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("connection", "keep-alive");
					conn.setRequestProperty("Charsert", "UTF-8");
					conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary="
							+ BOUNDARY);
					conn.setRequestProperty("Authorization", "token="
							+ SWApplication.getInstance().getToken());
					DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
					/**
					 * * 当文件不为空时执行上传
					 */
					StringBuilder sb1 = null;
					InputStream is = null;
					byte[] buffer = null;
					int len = 0;
					if (upfiles != null) {
						// Each part is a boundary line, headers naming it "file" with the upload
						// key as filename, a blank line, the file bytes and a CRLF.
						for (Map.Entry<String, File> file : upfiles.entrySet()) {
							sb1 = new StringBuilder();
							sb1.append(PREFIX);
							sb1.append(BOUNDARY);
							sb1.append(LINEND);
							sb1.append("Content-Disposition: form-data; name=\"file\"; filename=\""
									+ file.getKey() + "\"" + LINEND);
							sb1.append("Content-Type: multipart/form-data; charset=" + CHARSET
									+ LINEND);
							sb1.append(LINEND);
							outStream.write(sb1.toString().getBytes());
							is = new FileInputStream(file.getValue());
							buffer = new byte[1024];
							while ((len = is.read(buffer)) != -1) {
								outStream.write(buffer, 0, len);
							}
							is.close();
							outStream.write(LINEND.getBytes());
						}

					}
					// 数据结束标志
					byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
					outStream.write(end_data);
					outStream.flush();
					// The request goes out only when its reply is asked for, so a cancel up to
					// here posts nothing.
					if (misCancel) {
						conn.disconnect();
						return;
					}
					// 读取响应内容
					is = conn.getInputStream();
					StringBuffer response = new StringBuffer();
					int ch;
					while ((ch = is.read()) != -1) {
						response.append((char) ch);
					}
					// Setting the bar to 100 lets the progress handler see completion if the timer
					// fires again before finally runs. The dialog is gone if the user cancelled
					// once the comment was on its way.
					ProgressDialog dlg = mProgressDlg;
					if (dlg != null) {
						dlg.setProgress(100);
					}
					checkUploadFile(response.toString());
					if (outStream != null) {
						outStream.close();
					}
					conn.disconnect();
				} catch (Exception e) {
					showToast("发布失败!");
				} finally {
					// On the main thread, where the timer's handler reads the dialog.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							KillProgressTimer();
							CloseProgressDlg();
						}
					});
				}
			}

		}).start();
	}

	/**
	 * Runs on the main thread: on success it closes this screen, flags CommentActivity and raises
	 * the shown comment count.
	 */
	protected void checkUploadFile(final String buf) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (ParseJson.parseReqSuccess(buf)) {
					showToast("发布成功!");
					WriteCommentActivity.this.back_click(null);
					CommentActivity.PEFUSHCOMMENT = "PEFUSHCOMMENT";
					if (thingNode != null) {
						int count = thingNode.getCommentnum() + 1;
						thingNode.setCommentnum(count);
						DetailActivityView.onRShowCommentNum();
						if (DetailActivityViewActivity.mPcommentCount != null) {
							DetailActivityViewActivity.mPcommentCount.setText("" + count);
						}
					}

				} else {
					showToast("发布失败!");
				}
			}
		});
	}

	/**
	 * Posts to the main thread, so the upload thread may call it.
	 */
	private void showToast(final String mess) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.makeText(WriteCommentActivity.this, mess);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The scaled camera bitmap is recycled here, once the activity is destroyed.
		if (newBitmap != null) {
			newBitmap.recycle();
			newBitmap = null;
		}
	}
}
