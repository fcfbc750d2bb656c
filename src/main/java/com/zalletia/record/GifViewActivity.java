/*
 * Plays an intro animation chosen by the system language, then moves on to the recording screen.
 * It moves on either when the user taps skip or when a background timer fires. Both paths go
 * through jumpRecord, which starts RecordingActivity only if none is already alive and then
 * finishes this activity.
 */
package com.zalletia.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.data.client.ecloud.record.R;
import com.zalletia.utils.ActivityCollector;
import com.zalletia.utils.Environment;
import com.zalletia.utils.GifView;

public class GifViewActivity extends Activity {
	private GifView gif;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gif_view_activity);
		gif = (GifView) findViewById(R.id.gif1);
		String languageStr = Environment.getInstance().getSystemLanguage();
		// A null language falls through to the English animation, and any value beginning with
		// "zh" selects R.raw.record.
		if(languageStr !=null && languageStr.startsWith("zh")){
			gif.setMovieResource(R.raw.record);
		}else{
			gif.setMovieResource(R.raw.record_en);
		}
		
		findViewById(R.id.gif_skip_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpRecord();
			}
		});
		next();
	}
	
    public void next(){
   	 new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The delay is 51000 ms, which is 51 seconds. An interrupt is only logged, so
					// the message is still sent afterwards.
					Thread.sleep(51000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
				// The worker thread cannot touch the UI, so it posts message 1 and the handler
				// runs jumpRecord on the main thread.
				handler.sendEmptyMessage(1);
			}
		}).start();
    }
    
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
             case 1:
            	 jumpRecord();
            	 break;
             default:
 				break;
			}
		}
	};
	
	public void jumpRecord(){
		// The skip tap and the timer can both arrive here. Once the first call has finished the
		// activity, this check turns the second call into a no-op.
		if (!this.isFinishing()) {
			if(!ActivityCollector.isActivityExist(RecordingActivity.class)){
				 Intent intent = new Intent(this,RecordingActivity.class); 
		     	 startActivity(intent);
			}
			
			if (!this.isFinishing()) {
				this.finish();
			}
		}
	}
}
