package com.garvavia.any.fangshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.garvavia.any.fangshan.data.util.SendRequestManager;
import com.garvavia.any.fangshan.view.fangshan.EditorBrokeActivity;
import com.garvavia.any.fangshan.view.fangshan.EnrollAccActivity;
import com.garvavia.any.fangshan.view.fangshan.RingUpActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTestBase {

	private static int users;

	/** A user name no earlier test has registered. */
	static String newName() {
		return "user" + (System.nanoTime() % 100000) + (users++);
	}

	/** Registers a user on the stubs server, as a user of another device would have. */
	static void register(String name, String password, String email) {
		assertEquals("1", SendRequestManager.post("http://m.login-server.example:8282/register",
				"username", name, "password", password, "email", email));
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
	}

	static void waitForDialog(final String message) throws Exception {
		waitUntil(() -> message.equals(dialogMessage()));
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String savedUser() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("JWZT_Configuration", Context.MODE_PRIVATE).getString("user_name", "");
	}

	static boolean passwordSaved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("JWZT_Configuration", Context.MODE_PRIVATE).contains("password");
	}

	/** The registration screen, opened from the login screen's button. */
	private EnrollAccActivity registration() {
		RingUpActivity login = open(RingUpActivity.class, null);
		login.findViewById(R.id.login_btn_reg).performClick();
		return open(EnrollAccActivity.class, started(login));
	}

	private void enroll(EnrollAccActivity activity, String name, String password, String again, String email) {
		type(activity, R.id.bankAcc, name);
		type(activity, R.id.passW, password);
		type(activity, R.id.passWr, again);
		type(activity, R.id.mailBox, email);
		activity.findViewById(R.id.submit).performClick();
	}

	static RingUpActivity login(Intent intent, String name, String password) {
		RingUpActivity activity = open(RingUpActivity.class, intent);
		type(activity, R.id.login_edit_account, name);
		type(activity, R.id.login_edit_pwd, password);
		activity.findViewById(R.id.login_btn_login).performClick();
		return activity;
	}

	@Test
	public void registrationKeepsTheNewUser() throws Exception {
		final EnrollAccActivity activity = registration();
		String name = newName();
		enroll(activity, name, "secret", "secret", name + "@mail.example.com");
		waitUntil(() -> activity.isFinishing());
		assertEquals(name, savedUser());
		assertFalse(passwordSaved());
	}

	@Test
	public void registrationRefusesTakenNamesAndEmails() throws Exception {
		String name = newName();
		register(name, "secret", name + "@mail.example.com");
		enroll(registration(), name, "other1", "other1", "fresh" + name + "@mail.example.com");
		waitForDialog("用户已经存在。换个用户名吧！");
		enroll(registration(), newName(), "other1", "other1", name + "@mail.example.com");
		waitForDialog("邮箱已经使用啦。换个邮箱吧！");
	}

	@Test
	public void registrationChecksItsFieldsBeforeAsking() throws Exception {
		String[][] cases = {
				{ "", "secret", "secret", "a@mail.example.com", "账号不能为空!" },
				{ "ab", "secret", "secret", "a@mail.example.com", "账号只能由3到15个字符组成" },
				{ "abc", "secret", "secreT", "a@mail.example.com", "两次输入密码不同!" },
				{ "abc", "secret", "secret", "a@mail", "邮箱格式不正确!" },
				{ "abc", "secret", "secret", "", "邮箱不能为空!" } };
		for (String[] c : cases) {
			EnrollAccActivity activity = registration();
			enroll(activity, c[0], c[1], c[2], c[3]);
			assertEquals(c[4], dialogMessage());
			assertTrue(!activity.isFinishing());
		}
	}

	@Test
	public void loginAcceptsTheRightPasswordAndGoesOnToTheTipOff() throws Exception {
		String name = newName();
		register(name, "secret", name + "@mail.example.com");
		final RingUpActivity activity = login(null, name, "secret");
		waitUntil(() -> activity.isFinishing());
		assertEquals(EditorBrokeActivity.class.getName(), started(activity).getComponent().getClassName());
		assertEquals(name, savedUser());
		assertFalse(passwordSaved());
	}

	@Test
	public void loginRefusesAWrongPasswordAndReportsAnUnreachableServer() throws Exception {
		String name = newName();
		register(name, "secret", name + "@mail.example.com");
		login(null, name, "wrong");
		waitForDialog("您输入的用户名或密码不正确，请重新输入.");
		login(null, "", "secret");
		assertEquals("对不起，请输入用户名！", dialogMessage());
		useProxyPort(1);
		login(null, name, "secret");
		waitForDialog("服务器连接失败,请检查您的网络.");
	}
}
