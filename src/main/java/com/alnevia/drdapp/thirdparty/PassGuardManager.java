/*
 * A single shared manager keeps one keyboard and one input buffer per id. setActivity must be
 * called first, because every view step is posted to that activity's UI thread. A caller makes a
 * guard with newPassGuard, may set its key and length cap, then builds its keyboard with
 * initPassGuardKeyBoard before showing or hiding it. Key presses change the buffer on the UI
 * thread, and the output methods read it from whichever thread calls them. Every per-id method
 * except newPassGuard and hasPassGuard throws NullPointerException for an id that was never made.
 */
package com.alnevia.drdapp.thirdparty;

import android.app.Activity;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码器管理：按 id 保存密码器，每个密码器有自己的键盘，输入只以掩码、密文、摘要和长度离开。
 */
public class PassGuardManager {
	// 密码规则：6-16位字母和数字，至少一个字母和一个数字
	private static final String PASSWORD_RULE = "(?=.*[a-zA-Z])(?=.*[0-9])[a-zA-Z0-9]{6,16}";
	/**
	 * These labels serve both as button text and as the values press() compares against. Both are
	 * longer than one character, so a letter or digit key can never be taken for them.
	 */
	private static final String DELETE = "删除";
	private static final String DONE = "完成";
	// 键盘按键，每行10个
	private static final String[] KEYS = ("0 1 2 3 4 5 6 7 8 9 a b c d e f g h i j k l m n o p q r s t"
			+ " u v w x y z " + DELETE + " " + DONE).split(" ");
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * Created lazily inside the synchronized getInstance, so concurrent first calls still share
	 * one instance.
	 */
	private static PassGuardManager instance;

	/**
	 * A concurrent map, because plugin calls and UI-thread clicks can reach it at the same time;
	 * the loops over it see a weakly consistent snapshot.
	 */
	private final Map<String, Guard> guards = new ConcurrentHashMap<String, Guard>();
	private Activity activity;

	private static class Guard {
		/**
		 * A StringBuffer, so appends made by clicks on the UI thread and reads from other threads
		 * are synchronized per call.
		 */
		final StringBuffer input = new StringBuffer();
		String cipherKey = "";
		/**
		 * No cap until setMaxLength is called. Lowering the cap later never trims characters
		 * already typed.
		 */
		int maxLength = Integer.MAX_VALUE;
		View keyboard;
		/**
		 * Volatile, because show() writes it on the calling thread and isKeyBoardShowing may read
		 * it from another thread.
		 */
		volatile boolean showing;
	}

	public static synchronized PassGuardManager getInstance() {
		if (instance == null) {
			instance = new PassGuardManager();
		}
		return instance;
	}

	// 键盘显示在这个 activity 中
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Hides an existing guard's keyboard before replacing it, so the old view is detached. The new
	 * Guard starts with empty input, an empty key and no cap.
	 */
	public void newPassGuard(String id) {
		if (hasPassGuard(id)) {
			StopPassGuardKeyBoard(id);
		}
		guards.put(id, new Guard());
	}

	public boolean hasPassGuard(String id) {
		return guards.containsKey(id);
	}

	public void setCipherKey(String id, String key) {
		guards.get(id).cipherKey = key;
	}

	public void setMaxLength(String id, int length) {
		guards.get(id).maxLength = length;
	}

	/**
	 * Builds the 38 keys into rows of ten (10, 10, 10, 8). Width 0 with weight 1 splits each row
	 * evenly, so the last row's eight buttons are each an eighth wide.
	 */
	public void initPassGuardKeyBoard(String id) {
		final Guard guard = guards.get(id);
		activity.runOnUiThread(() -> {
			LinearLayout keyboard = new LinearLayout(activity);
			keyboard.setOrientation(LinearLayout.VERTICAL);
			LinearLayout row = null;
			for (int i = 0; i < KEYS.length; i++) {
				// A row is opened at i = 0, 10, 20 and 30, so row is never null when a button is
				// added.
				if (i % 10 == 0) {
					row = new LinearLayout(activity);
					keyboard.addView(row);
				}
				final String key = KEYS[i];
				Button button = new Button(activity);
				button.setText(key);
				// The listener captures this Guard object and not the id, so after newPassGuard
				// replaces the guard, a still-attached old keyboard keeps editing the old buffer.
				button.setOnClickListener(v -> press(guard, key));
				row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			// Set only once the runnable has run. show() reads this field, so
			// initPassGuardKeyBoard must come before any start or stop for the id.
			guard.keyboard = keyboard;
		});
	}

	/**
	 * Runs on the UI thread from a button click. Delete on empty input does nothing. A character
	 * is added only while the length is below the cap: with a cap of 8 and 5 typed, three more are
	 * accepted and the rest are dropped.
	 */
	private void press(Guard guard, String key) {
		if (DELETE.equals(key)) {
			if (guard.input.length() > 0) {
				guard.input.setLength(guard.input.length() - 1);
			}
		} else if (DONE.equals(key)) {
			show(guard, false);
		} else if (guard.input.length() < guard.maxLength) {
			guard.input.append(key);
		}
	}

	// 在 UI 线程上把键盘加到 activity 底部或移走
	private void show(final Guard guard, final boolean showing) {
		// Set at once on the caller's thread, before the view change runs, so isKeyBoardShowing
		// reports the new state even while that change is still queued.
		guard.showing = showing;
		activity.runOnUiThread(() -> {
			// Detaching first means showing twice does not add the view twice, which addView would
			// reject. Hiding an already hidden keyboard changes nothing.
			ViewGroup parent = (ViewGroup) guard.keyboard.getParent();
			if (parent != null) {
				parent.removeView(guard.keyboard);
			}
			if (showing) {
				// The content root is a FrameLayout, so Gravity.BOTTOM pins the keyboard to the
				// screen bottom, drawn over the web view.
				ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
				content.addView(guard.keyboard, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			}
		});
	}

	public void StartPassGuardKeyBoard(String id) {
		show(guards.get(id), true);
	}

	public void StopPassGuardKeyBoard(String id) {
		show(guards.get(id), false);
	}

	public void StopPassGuardKeyBoardAll() {
		StopPassGuardKeyBoardAllExceptID(null);
	}

	/**
	 * With a null id no key equals it, so every guard is hidden; that is how
	 * StopPassGuardKeyBoardAll reuses this method.
	 */
	public void StopPassGuardKeyBoardAllExceptID(String id) {
		for (Map.Entry<String, Guard> entry : guards.entrySet()) {
			if (!entry.getKey().equals(id)) {
				show(entry.getValue(), false);
			}
		}
	}

	public boolean isKeyBoardShowing(String id) {
		return guards.get(id).showing;
	}

	public boolean hasKeyBoardShowing() {
		for (Guard guard : guards.values()) {
			if (guard.showing) {
				return true;
			}
		}
		return false;
	}

	public String getText(String id) {
		// A char array of the input length is all '\0', and each one becomes '*': six typed
		// characters give "******".
		return new String(new char[getOutput3(id)]).replace('\0', '*');
	}

	// 用密钥的 SHA-256 作 AES 密钥加密输入，Base64 输出
	public String getOutput0(String id) {
		Guard guard = guards.get(id);
		try {
			// The "AES" transformation uses the provider's default mode and padding. Decrypting
			// needs the same name and the same SHA-256 of the key, which gives 32 bytes, an
			// AES-256 key.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha256(guard.cipherKey), "AES"));
			return Base64.encodeToString(cipher.doFinal(guard.input.toString().getBytes(UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String getOutput2(String id) {
		// BigInteger drops leading zero bytes, so %064x pads back to the full 64 hex digits of a
		// 32-byte digest.
		return String.format("%064x", new BigInteger(1, sha256(guards.get(id).input.toString())));
	}

	public int getOutput3(String id) {
		return guards.get(id).input.length();
	}

	public boolean checkMatch(String id) {
		// String.matches must match the whole input. For example, "abc12" fails the length and
		// "abcdef" has no digit.
		return guards.get(id).input.toString().matches(PASSWORD_RULE);
	}

	/**
	 * Keyboard input is ASCII only, so the UTF-8 encoding gives one byte per character.
	 */
	private static byte[] sha256(String text) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
