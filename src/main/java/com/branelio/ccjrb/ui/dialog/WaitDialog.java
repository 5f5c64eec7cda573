/*
 * Shows a wait panel with a frame animation and an optional message over a dimmed background.
 * onCreate inflates the layout, binds the image and text views, dims the window and then starts
 * the animation. onStart puts in the stored message, so setMessage only takes effect at the next
 * show.
 */
package com.branelio.ccjrb.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelio.ccjrb.R;

public class WaitDialog extends AlertDialog {

	private ImageView loadingAnim;
	private TextView loadingText;
	
	private String message;

	private AnimationDrawable animation;

	public WaitDialog(Context context, int theme) {
		super(context, theme);
		// A tap outside the panel dismisses it.
		setCanceledOnTouchOutside(true); 
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wait);
		bindViews();
		initWindow();
		setContent();
	}

	private void bindViews() {
		loadingAnim = (ImageView) findViewById(R.id.loading_anim);
		loadingText = (TextView) findViewById(R.id.loading_text);
	}

	private void setContent() {
		loadingAnim.setBackgroundResource(R.drawable.wait_dialog); 
		// The cast holds only if the wait_dialog resource is an animation list; getBackground
		// returns the drawable set on the line above.
		animation = (AnimationDrawable) loadingAnim.getBackground();  
		// Starting is posted to the view's queue, so it runs after onCreate has returned rather
		// than inside it.
		loadingAnim.post(new Runnable() {
          @Override
          public void run() {
        	  animation.start();  
          }
      });  
	}

	// Runs on the UI thread at every show, so each panel gets the message last set; null or empty
	// keeps the text already shown.
	@Override
	protected void onStart() {
		super.onStart();
		if(!TextUtils.isEmpty(message)){
			loadingText.setText(message);
		}
	}

	private void initWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// 0.5 darkens the content behind by half; it applies only together with FLAG_DIM_BEHIND,
		// which is added below.
		params.dimAmount=0.5f;
		window.setAttributes(params); window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	public void setMessage(String message) {
		// Only stores the text; onStart applies it, so call this before show().
		this.message = message;
	}
}
