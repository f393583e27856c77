/*
 * Collects written feedback and attached images, then posts them to the server as one multipart
 * request. Images come from the camera, where they are scaled and saved as a PNG, or from a
 * multi-image picker. Each image goes into upfiles under a numbered key, and its thumbnail's tag
 * holds that key, so the popup menu can replace or delete the matching entry. Submitting opens a
 * progress dialog that a 500 ms timer advances through mProgresshandler while a background thread
 * writes the request. misCancel is shared by the dialog's button, the handler and that thread.
 */
package cc.steam.sw.activity;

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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ImageTools;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int CHOOSE_PICTURE = 1;
	private static final int TAKE_PICTURE = 0;
	/**
	 * Divisor for each side of a camera photo, so a 3000x2400 shot is kept as 1000x800.
	 */
	private static final int SCALE = 3;
	private PopupWindow picPopupMenu = null;
	private LinearLayout imgviews = null;
	/**
	 * Key is both the filename sent in the upload and the thumbnail's tag; value is the file
	 * streamed into the body. Its size drives the six-image limits and the progress percentage.
	 */
	private Map<String, File> upfiles = new HashMap<String, File>();
	/**
	 * Last scaled camera image, shown in a thumbnail and recycled in onDestroy.
	 */
	private Bitmap newBitmap = null;
	private ImageView btn_add = null;
	/**
	 * Thumbnail and key the popup was opened for; null and "" when it was opened from the add
	 * button, which makes the next pick append rather than replace.
	 */
	private ImageView selImgView = null;
	private EditText edit_yijian;
	private String selPhotoName = "";
	/** Numbers the upload names; never reused, so a name stays unique after a deletion. */
	private int photoNo = 0;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		imgviews = (LinearLayout) findViewById(R.id.imgviews);
		btn_add = (ImageView) findViewById(R.id.btn_add);
		edit_yijian=(EditText) findViewById(R.id.edit_yijian);
		findViewById(R.id.ckandupdate).setOnClickListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);
	}

	/**
	 * Non-null only while a submission dialog exists; UpLoad checks it so a second submit adds no
	 * second dialog or timer.
	 */
	ProgressDialog mProgressDlg;
	TimerTask mTask;
	Timer mTimer;
	/**
	 * Volatile because the upload thread reads it while the main thread sets it.
	 */
	volatile boolean misCancel = false;

	DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mProgressDlg != null) {
				try {
					// Marking the dialog as not showing keeps it from being dismissed by the button press
					Field field = dialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);

					field.set(dialog, false);
					// The first press sets misCancel, stops the timer and closes the dialog; a
					// press while misCancel is already true only clears the flag.
					if (!misCancel) {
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
	 * Runs on the main thread for each timer tick and moves the bar toward GetPrecent's target.
	 * For example, with target 66 and bar 50 it steps by 1 to 5; at 60 it steps by 1, so it never
	 * passes the target. GetPrecent reaches 100 only after the upload thread sets the bar to 100,
	 * because it never returns less than the bar.
	 */
	final Handler mProgresshandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (mProgressDlg != null && mProgressDlg.isShowing()) {
				int iPrecent = GetPrecent();
				if (iPrecent == 100) {
					KillProgressTimer();
					CloseProgressDlg();
				} else {
					int iCurPrecent = mProgressDlg.getProgress();
					if (iPrecent > iCurPrecent && !misCancel) {
						if ((iPrecent - iCurPrecent) > 10) {
							mProgressDlg.setProgress(mProgressDlg.getProgress() + getRandNumber());
						} else {
							mProgressDlg.setProgress(mProgressDlg.getProgress() + 1);
						}
					}
				}
			} else {
				KillProgressTimer();
			}
		};
	};

	/**
	 * The popup, its target and the delete row are set only when the popup is built.
	 * closePopupMenu clears the field, so the next call rebuilds it for the new thumbnail.
	 */
	private void showPopupMenu(ImageView imgView,String photoName) {

		if (picPopupMenu == null) {
			View mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.selectorpic_view, null);
			picPopupMenu = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
			picPopupMenu.setAnimationStyle(R.style.popwin_mater_anim_style);
			mView.findViewById(R.id.txt_cancel).setOnClickListener(this);
			mView.findViewById(R.id.txt_pai).setOnClickListener(this);
			mView.findViewById(R.id.txt_select).setOnClickListener(this);
			mView.findViewById(R.id.txt_delete).setOnClickListener(this);
			// The delete row appears only for an existing thumbnail, not for the add button.
			if (imgView != null) {
				mView.findViewById(R.id.deleteview).setVisibility(View.VISIBLE);
			} else {
				mView.findViewById(R.id.deleteview).setVisibility(View.GONE);
			}
			selImgView = imgView;
			selPhotoName = photoName;
		}
		picPopupMenu.setFocusable(false);
		picPopupMenu.setOutsideTouchable(true);
		picPopupMenu.update();
		picPopupMenu.showAtLocation((View) findViewById(R.id.feedview), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Nulling the field makes showPopupMenu rebuild with fresh selImgView and selPhotoName.
	 */
	private void closePopupMenu() {
		if (picPopupMenu != null)
			picPopupMenu.dismiss();
		picPopupMenu = null;
	}

	@Override
	public void onClick(View v) {
		// Clicks are taken only while isClick is false; it is set here and UNLOCK_CLICK is queued
		// for one second later.
		if (!isClick) {
			isClick = true;
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			switch (v.getId()) {
			case R.id.ckandupdate:

				String content = edit_yijian.getText().toString().trim();
				// Empty text or more than six images stop the submission with a toast.
				if ("".equals(content)) {
					ToastUtil.makeText(this, "不要偷懒～，写些反馈吧");
				}else if(upfiles.size()>6){
					ToastUtil.makeText(this, "图片不得超过六张!");
				}else{
					UpLoad();
				}
				break;
			case R.id.btn_add:
				showPopupMenu(null,"");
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
				// Removes both the thumbnail and its upload entry, then shows the add button again
				// below six.
				imgviews.removeView(selImgView);
				upfiles.remove(selPhotoName);
				if(upfiles.size()<6){
					btn_add.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}

	/**
	 * misCancel is reset on every submit so progress is tracked again after a cancel.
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
	 * Daemon timer: the first tick comes after 1 ms, then one every 500 ms. Each tick posts to the
	 * handler, so the dialog is touched only on the main thread.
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

	/**
	 * Back and outside touches are disabled, so the positive button, wired to mOnClickListener, is
	 * the user's only way out.
	 */
	void ShowProgressDlg() {
		mProgressDlg = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDlg.setMessage("等待提交");
		mProgressDlg.setMax(100);
		mProgressDlg.setButton(DialogInterface.BUTTON_POSITIVE, "取消", mOnClickListener);
		mProgressDlg.setCanceledOnTouchOutside(false);
		mProgressDlg.setCancelable(false);

		mProgressDlg.setProgress(0);
		mProgressDlg.show();
	}

	private int[] skres = new int[] { 1, 2, 3, 4, 5 };

	/**
	 * Returns 1 to 5, picked by the clock modulo 5. The int cast can be negative, hence abs: a
	 * cast value of -7 gives -2, then 2, then skres[2] = 3.
	 */
	private int getRandNumber() {
		long randomNum = System.currentTimeMillis();
		int nextInt = (int) (randomNum) % skres.length;
		nextInt = Math.abs(nextInt);
		System.out.println("nextInt=" + nextInt);

		return skres[nextInt];
	}

	/**
	 * Returns 0 when cancelled and 99 with no images. Otherwise files are counted in map order up
	 * to the first empty one, and the count is scaled to 99. Three non-empty files give 99; three
	 * with the second empty give 1*99/3 = 33. The result is raised to the current bar if lower.
	 */
	public int GetPrecent() {

		int iPrecent;
		if (misCancel) {
			iPrecent = 0;
		} else {

			int iTotal = upfiles.size();
			if (iTotal == 0)
				return 99;
			int iCurFile = 0;
			Set<String> key = upfiles.keySet();
			for (Iterator<String> it = key.iterator(); it.hasNext();) {
				String fname=it.next();
				File file=upfiles.get(fname);
				// File.length() is 0 for a missing file too, so such a file stops the count.
				if (file.length()==0) {
					break;
				}
				iCurFile++;
			}
			iPrecent = (iCurFile * 99) / iTotal;

			if (iPrecent < mProgressDlg.getProgress())
				iPrecent = mProgressDlg.getProgress();
		}
		return iPrecent;
	}

	/**
	 * Fields are nulled so repeated calls do nothing and StartProgressTimer can build new ones.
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
	 * mShowing is set back to true so dismiss runs even after the cancel button cleared it.
	 * Nulling mProgressDlg lets UpLoad build a fresh dialog. If the reflection throws, the dialog
	 * is neither dismissed nor cleared.
	 */
	void CloseProgressDlg() {
		try {

			Field field = mProgressDlg.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(mProgressDlg, true);
			if (mProgressDlg != null) {
				mProgressDlg.dismiss();
				mProgressDlg = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The camera writes the full photo to image.jpg at the storage root, which onActivityResult
	 * reads back; without mounted storage only a toast is shown.
	 */
	public void takePic() {
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		} else {
			Toast.makeText(this, R.string.sdcard_error_info, Toast.LENGTH_SHORT).show();
		}
	}

	public void selectPic() {
		startCreamActivity();
	}

	/**
	 * The picker offers a camera tile and allows up to six picks, returning paths under
	 * "select_result". The total is capped in showImageViews.
	 */
	private void startCreamActivity() {
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		intent.putExtra("show_camera", true);
		intent.putExtra("max_select_count", 6);
		int selectedMode = MultiImageSelectorActivity.MODE_MULTI;
		intent.putExtra("select_count_mode", selectedMode);

		startActivityForResult(intent, CHOOSE_PICTURE);
	}

	private ArrayList<String> imageList;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg");
				// The full-size bitmap is recycled once the scaled copy exists, and showImageViews
				// then saves and displays that copy.
				newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / SCALE, bitmap.getHeight() / SCALE);
				bitmap.recycle();
				showImageViews();
				break;
			case CHOOSE_PICTURE:
				imageList = data.getStringArrayListExtra("select_result");

				showImageViews(imageList);
				break;
			}
		}
	}

	/**
	 * With no image selected, each picked file is appended. Its key is prefixed with the next
	 * photoNo, so two files with the same name stay distinct, e.g. "2IMG_1.jpg". The loop stops once
	 * six entries exist. When replacing, only the first picked file is used, keyed the same way;
	 * the thumbnail's tag follows the key, and its click hands the tag to the popup.
	 */
	private void showImageViews(ArrayList<String> imageList) {


		// Side length in pixels shared by every thumbnail and the add button.
		int imgvieww = (int) getResources().getDimension(R.dimen.imgvieww);

		if (selImgView == null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgvieww, imgvieww);
			params.rightMargin = 6;
			for (int i = 0; i < imageList.size(); i++) {
				final File sfFile = new File(imageList.get(i));
				final String photoName = String.format("%d%s", photoNo++, sfFile.getName());
				upfiles.put(photoName, sfFile);
				final ImageView imageView = new ImageView(this);
				imgviews.addView(imageView);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(params);
				Picasso.with(this).load(ImageDownloader.Scheme.FILE.wrap(imageList.get(i))).placeholder(R.drawable.default_error).resize(imgvieww, imgvieww).centerCrop().into(imageView);
				imgviews.invalidate();

				// The add button is resized to the thumbnail square so it lines up with the row.
				RelativeLayout.LayoutParams vparams = (RelativeLayout.LayoutParams) btn_add.getLayoutParams();
				vparams.height = imgvieww;
				vparams.width = imgvieww;
				btn_add.setLayoutParams(vparams);

				imageView.setTag(photoName);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPopupMenu(imageView,(String) imageView.getTag());
					}
				});
				// Stops after the sixth entry and drops the remaining picks: with four attached
				// and five picked, two are added.
				if (upfiles.size() >= 6) {
					break;
				}
			}
			if (upfiles.size() >= 6) {
				btn_add.setVisibility(View.GONE);
			}else{
				btn_add.setVisibility(View.VISIBLE);
			}
		} else {
			// The replaced view keeps its click listener, which reads the new tag on the next tap.
			upfiles.remove(selPhotoName);
			final File sfFile = new File(imageList.get(0));
			final String photoName = String.format("%d%s", photoNo++, sfFile.getName());
			upfiles.put(photoName, sfFile);
			selImgView.setTag(photoName);
			Picasso.with(this).load(ImageDownloader.Scheme.FILE.wrap(imageList.get(0))).placeholder(R.drawable.default_error).resize(imgvieww, imgvieww).centerCrop().into(selImgView);
			imgviews.invalidate();
		}
	}

	private void showImageViews() {
		// The scaled camera bitmap is saved as tmpimgN.png, where N is the next photoNo. When
		// replacing, the new entry is added before the old key is removed.
		final String saveDir = String.format("%s/SWork/Cache/", Environment.getExternalStorageDirectory());
		final String photoName = String.format("tmpimg%d.png", photoNo++);
		ImageTools.savePhotoToSDCard(newBitmap, saveDir, photoName);
		upfiles.put(photoName, new File(saveDir, photoName));
		if (selImgView != null) {
			upfiles.remove(selPhotoName);
			selImgView.setTag(photoName);
			selImgView.setImageBitmap(newBitmap);
			selImgView.invalidate();
			imgviews.invalidate();
		} else {
			// Builds a new thumbnail the same way as the picker path.
			int imgvieww = (int) getResources().getDimension(R.dimen.imgvieww);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgvieww, imgvieww);
			params.rightMargin = 6;
			final ImageView imageView = new ImageView(this);
			imgviews.addView(imageView);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(params);
			imageView.setImageBitmap(newBitmap);
			imageView.invalidate();
			imgviews.invalidate();

			RelativeLayout.LayoutParams vparams = (RelativeLayout.LayoutParams) btn_add.getLayoutParams();
			vparams.height = imgvieww;
			vparams.width = imgvieww;
			btn_add.setLayoutParams(vparams);

			imageView.setTag(photoName);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopupMenu(imageView,(String) imageView.getTag());
				}
			});
			// At six entries the add button hides, so no further image can be appended.
			if (upfiles.size() >= 6) {
				btn_add.setVisibility(View.GONE);
			}else{
				btn_add.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Network work runs off the main thread. Results and toasts come back through runOnUiThread.
	 */
	public void uploadFile() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A random boundary cannot match the image bytes by chance in practice.
					String BOUNDARY = UUID.randomUUID().toString();
					String PREFIX = "--", LINEND = "\r\n";
					String MULTIPART_FROM_DATA = "multipart/form-data";
					String CHARSET = "UTF-8";

					// The feedback text travels URL-encoded in the request URL; the body carries
					// only images.
					String content = edit_yijian.getText().toString().trim();
					URL url = new URL(Constants.opinionSaveApi(URLEncoder.encode(content, "UTF-8"), ""));

					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("connection", "keep-alive");
					conn.setRequestProperty("Charsert", CHARSET);
					conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
					// The session token from the application is sent on every upload.
					conn.setRequestProperty("Authorization", "token=" + SWApplication.getInstance().getToken());
					DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
					if (upfiles != null) {
						// Each image becomes a part named "file" whose filename is its key, such
						// as "0IMG_1.jpg", and its bytes are copied in 1 KB chunks.
						for (Map.Entry<String, File> file : upfiles.entrySet()) {

							StringBuilder sb1 = new StringBuilder();
							sb1.append(PREFIX);
							sb1.append(BOUNDARY);
							sb1.append(LINEND);
							sb1.append("Content-Disposition: form-data; name=\"file\"" + "; filename=\"" + file.getKey() + "\"" + LINEND);
							sb1.append("Content-Type: multipart/form-data; charset=" + CHARSET + LINEND);
							sb1.append(LINEND);
							outStream.write(sb1.toString().getBytes());
							InputStream is = new FileInputStream(file.getValue());
							byte[] buffer = new byte[1024];
							int len = 0;
							while ((len = is.read(buffer)) != -1) {
								outStream.write(buffer, 0, len);
							}
							is.close();
							outStream.write(LINEND.getBytes());
						}
					}

					// Closing delimiter: "--" + boundary + "--" + CRLF.
					byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
					outStream.write(end_data);
					outStream.flush();
					// The request goes out only when its reply is asked for, so a cancel up to
					// here sends nothing.
					if (misCancel) {
						conn.disconnect();
						return;
					}

					InputStream is = conn.getInputStream();
					int ch;
					StringBuffer response = new StringBuffer();
					// Each byte of the reply is appended as one char.
					while ((ch = is.read()) != -1) {
						response.append((char) ch);
					}
					// The dialog is gone if the user cancelled once the feedback was on its way.
					ProgressDialog dlg = mProgressDlg;
					if (dlg != null) {
						dlg.setProgress(100);
					}
					// Success is judged from the reply on the main thread.
					checkUploadFile(response.toString());

					if (outStream != null) {
						outStream.close();
					}
					conn.disconnect();
				} catch (Exception e) {
					showToast("发布失败!");
				} finally {
					// The timer stops and the dialog closes whether the upload succeeded or threw,
					// on the main thread, where the timer's handler reads the dialog.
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
	 * On success it toasts and calls back_click; otherwise it shows the failure toast.
	 */
	protected void checkUploadFile(final String buf) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (ParseJson.parseReqSuccess(buf)) {
					showToast("发布成功!");
					back_click(null);
				} else {
					showToast("发布失败!");
				}
			}
		});
	}

	/**
	 * Callable from any thread, because the toast is posted to the main thread.
	 */
	private void showToast(final String mess) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.makeText(FeedBackActivity.this, mess);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the last camera bitmap, which a thumbnail may still show until the activity goes
		// away.
		if (newBitmap != null) {
			newBitmap.recycle();
			newBitmap = null;
		}
	}

}
