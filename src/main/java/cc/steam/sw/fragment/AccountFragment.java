/*
 * Account settings screen: it shows the user's head picture, lets the user replace it from the
 * camera or the gallery, and offers a logout confirmation. A picked image is shrunk to a third of
 * each side and kept in newBitmap. showImageViews displays it, saves it as a PNG under SWork/Cache
 * and then starts uploadFile. uploadFile posts the PNG as multipart form data on a worker thread,
 * and the reply is handed back to the main thread to decide which toast to show. onResume prefers
 * newBitmap over the remote thumbnail, so a picture chosen in this session stays visible.
 */
package cc.steam.sw.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.SWMainActivity;
import cc.steam.sw.action.UserAction;
import cc.steam.sw.activity.NickNameActivity;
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
import java.util.UUID;

public class AccountFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Each getFragment call replaces this with a new instance. getInstance returns whichever
	 * instance was created last, or null before the first getFragment call.
	 */
	private static AccountFragment fragment = null;
	/**
	 * Set by getFragment and cleared in onResume, so hideBottom(true) runs only on the first
	 * resume after the fragment is created, not on later resumes of the same instance.
	 */
	private static BaseFragment currentfragment =null;
	private ImageView headpic;
	private PopupWindow picPopupMenu =null;
	private PopupWindow logoutPopupMenu =null;
	private UserNode userNode;
	private  ImageView btn_back;
	private  ProgressDialogUtil progressDialogUtil = null;
	RelativeLayout accountv;
	public static AccountFragment getFragment(){
		fragment = new AccountFragment();
		currentfragment =fragment;
		return fragment;
	}
	public static AccountFragment getInstance(){
		return fragment;
	}
	public void onResume() {
		super.onResume();
		if(currentfragment instanceof AccountFragment){
			SWMainActivity.getInstance().hideBottom(true);
			currentfragment =null;
		}
		// The user node is reloaded on every resume. When it is null the head picture is left
		// untouched.
		userNode = SWApplication.getInstance().getUserNode();
		if(userNode !=null){
			// A locally picked bitmap wins over the server copy. This keeps the new picture shown
			// even while the upload is still in progress or has failed.
			if(newBitmap !=null){
				headpic.setImageBitmap(newBitmap);
			    headpic.invalidate();
			}else{
				AsyncImageLoader.getInstance().displayHeadImage(Constants.getPhotoUrlSuo(userNode.getPhoto()),headpic);
			}
		    
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		// A single listener (this) serves the fragment's own views and the views of both popups,
		// and onClick tells them apart by view id.
		View contentView = inflater.inflate(R.layout.activity_account, container, false);
		headpic =(ImageView)contentView.findViewById(R.id.headpic);
	    btn_back = (ImageView)contentView.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		accountv =(RelativeLayout)contentView.findViewById(R.id.accountv);
		contentView.findViewById(R.id.btn_tuichu).setOnClickListener(this);
	    contentView.findViewById(R.id.txt_name).setOnClickListener(this);
	    contentView.findViewById(R.id.txt_password).setOnClickListener(this);
	    headpic.setOnClickListener(this);
		return contentView;
	}
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
    /**
     * Divisor applied to both width and height of a picked image, so the pixel count drops to
     * about one ninth.
     */
    private static final int SCALE = 3;
	
	
	/**
	 * Dismisses both popups as well, so no window is left anchored to accountv after leaving this
	 * screen.
	 */
	public void onBackPressed() {
		SWMainActivity.getInstance().showFragment(SetFragment.getFragment());
		closePopupMenu();
		closeLogoutPopupMenu();
	}
	
	@Override
	public void onClick(View v) {
		// txt_cancel exists in both popup layouts, so that case closes both popups no matter which
		// one is open.
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_tuichu:
			showLogoutPopupMenu();
			break;
		case R.id.headpic:
			showPopupMenu();
			break;
		case R.id.txt_name:
			startActivity(new Intent(getActivity(), NickNameActivity.class));
			break;
		case R.id.txt_password:
			SWMainActivity.getInstance().showFragment(ChangePwdFramentTwo.getFragment());
			break;

		// Logout sequence: close the popups, clear the stored user through UserAction, set
		// LoginFragment.framentType to 1, show the login fragment and switch the main activity to
		// visitor mode.
		case R.id.txt_confirm:
			closePopupMenu();
			closeLogoutPopupMenu();
			UserAction.getInstance().exitUserNode();
			LoginFragment.framentType = 1;
			SWMainActivity.getInstance().showFragment(LoginFragment.getFragment());
			SWMainActivity.getInstance().visitor();
			break;
		case R.id.txt_cancel:
			closePopupMenu();
			closeLogoutPopupMenu();
			break;
		case R.id.txt_pai:
			closePopupMenu();
            takePic();
			break;
		case R.id.txt_select:
			closePopupMenu();
            selectPic();
			break;
		default:
			break;
		}
	}
	/**
	 * The popup is built lazily. closePopupMenu nulls the reference, so every show after a close
	 * inflates a fresh view and re-binds the three buttons.
	 */
	private void showPopupMenu() {
		if (picPopupMenu == null) {
			LayoutInflater mLayoutInflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mView = mLayoutInflator.inflate(R.layout.selectorpic_view, null);
			// The window fills the screen and is not focusable, and it is dismissed by touches
			// outside it. It is positioned at the bottom of accountv.
			picPopupMenu = new PopupWindow(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
			picPopupMenu.setAnimationStyle(R.style.popwin_mater_anim_style);
			mView.findViewById(R.id.txt_cancel).setOnClickListener(this);
			mView.findViewById(R.id.txt_pai).setOnClickListener( this);
			mView.findViewById(R.id.txt_select).setOnClickListener( this);
		}
		picPopupMenu.setFocusable(false);
		picPopupMenu.setOutsideTouchable(true);
		picPopupMenu.update();
		picPopupMenu.showAtLocation(accountv, Gravity.BOTTOM, 0, 0);
	}
	
	private void closePopupMenu() {
		if (picPopupMenu != null) {
			picPopupMenu.dismiss();
		}
		// Nulling the reference after dismiss forces the next showPopupMenu call to rebuild the
		// window.
		picPopupMenu = null;
	}
	
	/**
	 * Same lazy build and dismiss cycle as showPopupMenu, but with the confirm and cancel buttons
	 * of the logout layout.
	 */
	private void showLogoutPopupMenu() {
		if (logoutPopupMenu == null) {
			LayoutInflater mLayoutInflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mView = mLayoutInflator.inflate(R.layout.logout_view, null);
			logoutPopupMenu = new PopupWindow(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
			logoutPopupMenu.setAnimationStyle(R.style.popwin_mater_anim_style);
			mView.findViewById(R.id.txt_confirm).setOnClickListener( this);
			mView.findViewById(R.id.txt_cancel).setOnClickListener( this);
		}
		logoutPopupMenu.setFocusable(false);
		logoutPopupMenu.setOutsideTouchable(true);
		logoutPopupMenu.update();
		logoutPopupMenu.showAtLocation(accountv, Gravity.BOTTOM, 0, 0);
	}
	
	private void closeLogoutPopupMenu() {
		if (logoutPopupMenu != null) {
			logoutPopupMenu.dismiss();
		}
		logoutPopupMenu = null;
	}

	/**
	 * Holds the scaled image. It is written by onActivityResult, read by showImageViews and
	 * onResume, and recycled in onDestroy.
	 */
	private Bitmap newBitmap = null;
	/**
	 * 拍照
	 */
	public void takePic(){
		// The camera is told to write into external storage, so the capture is refused with a
		// toast when that storage is not mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			 //调用相机拍照
			 Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    
			 // A fixed file name in the storage root, overwritten on each capture.
			 // onActivityResult reads the same path back, so the two paths must stay identical.
			 Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));

			 // 指定照片保存路径（SD卡）
			 openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
			 getActivity().startActivityForResult(openCameraIntent , TAKE_PICTURE);
		}else{
			Toast.makeText(getActivity(),R.string.sdcard_error_info, Toast.LENGTH_SHORT).show();
		}    
	}
	
	/**
	 * 选择本地图片
	 */
	public void selectPic(){
		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		openAlbumIntent.setType("image/*");
		// Both requests are started on the host activity rather than on the fragment.
		getActivity().startActivityForResult(openAlbumIntent , CHOOSE_PICTURE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, which leaves the current picture and newBitmap
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case TAKE_PICTURE:       //拍照，按比例缩小
					// The photo is read from the file named in EXTRA_OUTPUT, not from the result
					// intent.
					String name = Environment.getExternalStorageDirectory() + "/image.jpg";
					Bitmap bitmap = BitmapFactory.decodeFile(name);
					
					// Each side is divided by SCALE with integer division, e.g. 3000x2000 becomes
					// 1000x666. The original is recycled once the scaled copy exists. A photo that
					// cannot be read skips both display and upload.
					if(bitmap!=null){
						newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth()/SCALE, bitmap.getHeight()/SCALE);
						bitmap.recycle();
						showImageViews();
					}
					break;
				case CHOOSE_PICTURE:     //相册选择，要按比例设置
					// The gallery returns a content URI that is decoded through the
					// ContentResolver and scaled like a camera photo. Read errors are only
					// printed, so the user sees no message.
					ContentResolver resolver = getActivity().getContentResolver();
					//照片的原始资源地址
					Uri originalUri = data.getData();        
					try
					{
					//使用ContentProvider的查询来得到Bitmap
						Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
						
						
						//得到bitmap后做大小调整
						if(photo!=null){
							newBitmap = ImageTools.zoomBitmap(photo, photo.getWidth()/SCALE, photo.getHeight()/SCALE);
							photo.recycle();
							showImageViews();
						}
						
					}catch (FileNotFoundException e) {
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

     
    /**
     * The order matters: the PNG must be fully written before uploadFile starts, because the
     * worker thread streams the file from disk.
     */
    private void showImageViews(){
		headpic.setImageBitmap(newBitmap);
	    headpic.invalidate();
    	
		// upfiles is emptied first, so each upload sends only the new picture (tmpimg0.png).
		upfiles.clear();
		String saveDir = String.format("%s/SWork/Cache/", Environment.getExternalStorageDirectory());
		// The size is read after clear(), so the index is always zero.
		String photoName = String.format("tmpimg%d.png", upfiles.size());
		
		ImageTools.savePhotoToSDCard(newBitmap, saveDir, photoName);
		// The map key becomes the filename in the part's Content-Disposition header, and the value
		// is the file whose bytes are streamed.
		upfiles.put(photoName, new File(saveDir,photoName));
		uploadFile();
    }
    /**
     * Files to send in the next upload. The map is filled on the main thread and iterated on the
     * upload thread.
     */
    private  Map<String,File> upfiles = new HashMap<String,File>();
    
	/**
	 * The progress dialog is created once and reused. It is shown before the thread starts and
	 * closed in the finally block whether the upload succeeds or fails.
	 */
	public void uploadFile() {
		if (progressDialogUtil == null) {
			progressDialogUtil = new ProgressDialogUtil(getActivity(), R.string.empty, R.string.shangchuaning, false);
		}
		progressDialogUtil.showProgress();
		// A random boundary makes it unlikely that the separator string also occurs inside the
		// image bytes.
		final String BOUNDARY = UUID.randomUUID().toString(); //边界标识   随机生成    
		final String PREFIX = "--";  
		final String LINEND = "\r\n";     
		final String MULTIPART_FROM_DATA = "multipart/form-data";     
		final String CHARSET = "UTF-8"; 
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// The endpoint is built from the account of the userNode loaded in onResume.
					URL url = new URL(Constants.uploadPhotoApi(userNode.getAccount()));
					conn = (HttpURLConnection) url.openConnection(); 
					conn.setDoInput(true);     
					conn.setDoOutput(true);    
					conn.setUseCaches(false);      //不允许使用缓存     
					conn.setRequestMethod("POST"); //请求方式 
					conn.setRequestProperty("connection", "keep-alive");  
					conn.setRequestProperty("Charsert", "UTF-8");  
					// The boundary declared in this header must match the separators written into
					// the body below.
					conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary="+ BOUNDARY); 
					// 组拼文件部分    
					DataOutputStream outStream = new DataOutputStream( conn.getOutputStream());
					
					if(upfiles !=null){
						// Each part is written as "--BOUNDARY", CRLF, the Content-Disposition line
						// with field name "file", a Content-Type line, a blank line, the raw file
						// bytes and a closing CRLF.
						for(Map.Entry<String, File> file : upfiles.entrySet()){
							StringBuilder sb1 = new StringBuilder();     
							sb1.append(PREFIX);     
							sb1.append(BOUNDARY);     
							sb1.append(LINEND);     
							sb1.append("Content-Disposition: form-data; name=\"file\"; "  +"filename=\""+ file.getKey() +"\"" + LINEND);     
							sb1.append("Content-Type: multipart/form-data; charset=" + CHARSET + LINEND);         
							sb1.append(LINEND);     
							outStream.write(sb1.toString().getBytes()); 
							// The file is copied in 1 KB chunks, and try-with-resources closes it
							// even if the write fails.
							try (InputStream is = new FileInputStream(file.getValue())) {
								byte[] buffer = new byte[1024]; 
								int len = 0;     
								while((len = is.read(buffer))!=-1){    
									outStream.write(buffer, 0, len);    
								}    
							}
							outStream.write(LINEND.getBytes());   
						}
					}
					
					// 请求结束标志    
					byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND) .getBytes();    
					outStream.write(end_data);    
					outStream.flush();   
					
					// getInputStream completes the request and throws for an HTTP error status.
					// The reply is then read one character at a time into response.
					InputStreamReader is = new InputStreamReader(conn.getInputStream(), CHARSET);
			        StringBuffer response = new StringBuffer();
					int ch;
					while ((ch = is.read()) != -1) {
						response.append((char) ch);
					}
					checkUploadFile(response.toString());
					if(outStream!=null)outStream.close();
				} catch (Exception e) {
					showToast("头像上传失败!");
				}finally{
					if(conn!=null)conn.disconnect();
					progressDialogUtil.closeProgress();
				}
			}
		}).start();
		
	}
	
	/**
	 * The result is handled on the main looper. ParseJson.parseReqSuccess decides between the
	 * success and failure toast, and only a successful reply is passed to ParseJson.parseUserNode.
	 */
	protected void checkUploadFile(final String buf) {
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			public void run(){
				if (ParseJson.parseReqSuccess(buf)) {
					showToast("头像上传成功!");
					ParseJson.parseUserNode(buf);
				} else {
					showToast("头像上传失败!");
				}
			} 
		 }); 
	}

	/**
	 * Posts to the UI thread so it can be called from the upload thread, also after the fragment
	 * has left its activity.
	 */
	private  void showToast(final String mess) {
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			public void run(){
				ToastUtil.makeText(getActivity(), mess);
			}
		 }); 
	}
	
	
	 /**
	  * Recycling the bitmap and setting it to null means a later onResume on this instance falls
	  * back to the remote thumbnail.
	  */
	 @Override 
     public void onDestroy() { 
             super.onDestroy(); 
             if(newBitmap!=null) { 
            	 newBitmap.recycle(); 
            	 newBitmap=null; 
             } 
     }
}
