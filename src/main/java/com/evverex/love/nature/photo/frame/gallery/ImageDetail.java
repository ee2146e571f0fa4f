/*
 * Shows one saved photo, named by the "ImgUrl" extra, and offers mail, share and delete actions on
 * it. onCreate turns the name into a full path under the LoveNaturePhotos folder, on external
 * storage when it is mounted and in the app's files directory otherwise, then decodes it into the
 * main view. The three buttons share one click listener that dispatches by view id. Deleting the
 * file and pressing back both finish this screen and start MyGallery again, which reads the folder
 * afresh.
 */
package com.evverex.love.nature.photo.frame.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.evverex.love.nature.photo.frame.R;
import com.evverex.love.nature.photo.frame.constant.Constant;

import java.io.File;

public class ImageDetail extends Activity implements View.OnClickListener {
	private ImageView mainImageView,delButton,mailButton, shareButton;
	private String imgUrl = null;
	/**
	 * Must match the folder MyGallery reads, so a name chosen there resolves to the same file
	 * here.
	 */
	private String newFolder = "/LoveNaturePhotos/";
	private String appName = "Love Nature Photo Frame";
	private String extStorageDirectory = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_detail);
		 extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		try{
			mainImageView = (ImageView) findViewById(R.id.mainImageView);
			delButton = (ImageView) findViewById(R.id.delButton);
			mailButton = (ImageView) findViewById(R.id.mailButton);
			shareButton = (ImageView) findViewById(R.id.shareButton);

			// Without extras imgUrl stays null before the path is built.
			Bundle exBundle = getIntent().getExtras();
			if (exBundle != null) {
				imgUrl = exBundle.getString("ImgUrl");
			}
			// Same storage rule as MyGallery.readImage: a name a.jpg becomes the storage root plus
			// /LoveNaturePhotos/a.jpg.
			if(isSdPresent()){
				imgUrl=extStorageDirectory+newFolder+imgUrl;  
			}else{
				imgUrl=getFilesDir()+newFolder+imgUrl;  
			}  
			if(imgUrl!=null){
				// decodeFile loads the photo at full size and returns null for a missing or
				// unreadable file, which leaves the view empty.
				mainImageView.setImageBitmap(BitmapFactory.decodeFile(imgUrl));
			}

			delButton.setOnClickListener(this);
			mailButton.setOnClickListener(this);
			shareButton.setOnClickListener(this);
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * True only when the external storage state equals MEDIA_MOUNTED, so read-only media counts as
	 * absent.
	 */
	public static boolean isSdPresent()
	{

		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	@Override
	public void onClick(View v) {
		// Every button shares this listener, so the view id picks the action; any other id does
		// nothing.
		switch (v.getId()) {
		case R.id.mailButton:
			sendemail();
			break;
		case R.id.shareButton:
			btnShareOnClick();
			break;
		case R.id.delButton:
			confirmDelete();
			break;
		}
	}

	// Send to email Option
	private void sendemail() {
		try{
			File photo = new File(imgUrl);
			// The file URI of the photo is attached as EXTRA_STREAM, so the photo itself goes with
			// the mail.
			Uri imageuri = Uri.fromFile(photo);
			String url = Constant.AppUrl;
			SpannableStringBuilder builder = new SpannableStringBuilder();

			String appTitle = appName + " App Available here..Play Link";  
			builder.append(appTitle);
			// start and end bracket only the appended URL, so the URLSpan links just that text and
			// not the title.
			int start = builder.length();
			builder.append(url);
			int end = builder.length();
			builder.setSpan(new URLSpan(url), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			// set recipients
			String[] recipients = new String[] { "mymail@email.com", "", };
			// set message data
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					recipients);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Sample mail");
			emailIntent.putExtra(Intent.EXTRA_STREAM, imageuri);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, builder);
			emailIntent.setType("text/html");
			// The second setType replaces the first, so the intent carries image/JPEG.
			emailIntent.setType("image/JPEG");
			// launch email client
			startActivity(Intent.createChooser(emailIntent,
					"Send mail client :"));
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
		}
	}


	// Ask for confirmation, then delete the image file
	private void confirmDelete() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				ImageDetail.this);
		alertDialogBuilder.setTitle("Remove Option!");

		alertDialogBuilder.setMessage("Are You sure to want to deleted ?");

		alertDialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {

				dialog.cancel();
				File fdelete = new File(imgUrl);
				// delete returns false when the file is missing or cannot be removed; then the
				// error toast shows and this screen stays.
				boolean deleted = fdelete.delete();

				if (deleted) {
					// Restarting MyGallery makes it list the folder again, so the removed photo no
					// longer appears.
					finish();
					Intent myIntent = new Intent(ImageDetail.this,MyGallery.class);
					startActivity(myIntent);
				} else {
					Toast.makeText(getApplicationContext(), "error",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {

				dialog.cancel();

			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	// Share to MobileApp Option
	private void btnShareOnClick() {

		// Shares only text, the app name and link, and not the photo.
		String url = Constant.AppUrl;
		Intent iShare = new Intent(android.content.Intent.ACTION_SEND);
		iShare.setType("text/plain");
		iShare.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// Add data to the intent, the receiving app will decide
		// what to do with it.
		iShare.putExtra(Intent.EXTRA_SUBJECT, appName + " App");
		iShare.putExtra(Intent.EXTRA_TEXT, appName + " Available here..Play Link " + url);
		startActivity(Intent.createChooser(iShare, "Share this app via"));
	}

	/**
	 * Back reopens the gallery rather than returning to a previous screen, because MyGallery
	 * finished itself before opening this one.
	 */
	public void onBackPressed(){
		finish();
		Intent myIntent = new Intent(ImageDetail.this,MyGallery.class);
		startActivity(myIntent);
	}
}
