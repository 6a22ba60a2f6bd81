/*
 * Report editor. The send button checks that the body is not empty, then an AsyncTask posts the
 * title and body, with the stored user name, to the server address saved in preferences. The
 * background thread turns the reply into a result code and sends it through a Handler created on
 * the UI thread. That Handler shows a toast and leaves the screen on success.
 */
package com.garvavia.any.fangshan.view.fangshan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.util.SendRequestManager;

/**
 * 写爆料并发送到服务器
 */
public class EditorBrokeActivity extends Activity {

	private EditText titleEdit;// 标题
	private EditText textEdit;// 爆料内容
	private Button send;// 发送

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editorbroke);
		findView();
	}

	private void findView() {
		SearchActivity.initTopBar(this, "我要爆料");
		titleEdit = (EditText) findViewById(R.id.broke_title);
		textEdit = (EditText) findViewById(R.id.broke_text);
		send = (Button) findViewById(R.id.broke_send);
		send.setOnClickListener(sendClickListener);
	}

	private View.OnClickListener sendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the body is required; the title may be empty.
			String text = textEdit.getText().toString().trim();
			if ("".equals(text)) {
				Toast.makeText(EditorBrokeActivity.this, "爆料内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			new GetDataAsyncTasksk().execute(titleEdit.getText().toString().trim(), text);
		}
	};

	/* 处理发送结果：1成功，2失败，3连接失败 */
	private Handler handler = new Handler() {
		// The Handler is created in a field initializer on the UI thread, so its messages,
		// including the toasts, run on the main thread.
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				Toast.makeText(EditorBrokeActivity.this, "爆料成功", Toast.LENGTH_SHORT).show();
				SearchActivity.leave(EditorBrokeActivity.this);
				break;
			case 2:
				Toast.makeText(EditorBrokeActivity.this, "爆料失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(EditorBrokeActivity.this, "服务器连接失败,请检查您的网络.", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * params[0]标题，params[1]内容；以保存的用户名发到保存的服务器地址
	 */
	public class GetDataAsyncTasksk extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			SharedPreferences prefs = getSharedPreferences(RingUpActivity.PREFERENCES_NAME, MODE_PRIVATE);
			// Both preferences come from the same file RingUpActivity uses, and each defaults to
			// "" when missing.
			String answer = SendRequestManager.post("http://" + prefs.getString("mobileServerIpAddress", "") + "/broke",
					"username", prefs.getString("user_name", ""), "title", params[0], "text", params[1]);
			Message msg = new Message();
			// null means a connection or HTTP-status failure, exactly "1" means success, and any
			// other reply counts as failure.
			if (answer == null) {
				msg.arg1 = 3;
			} else if ("1".equals(answer)) {
				msg.arg1 = 1;
			} else {
				msg.arg1 = 2;
			}
			handler.sendMessage(msg);
			return answer;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through SearchActivity.leave, and its boolean result becomes the
		// handled flag.
		return keyCode == KeyEvent.KEYCODE_BACK ? SearchActivity.leave(this) : super.onKeyDown(keyCode, event);
	}
}
