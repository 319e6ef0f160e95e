package com.alnevia.drdapp.plugins.passguard;

import com.alnevia.drdapp.thirdparty.PassGuardManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Maps JavaScript actions onto the PassGuardManager singleton, where each guard is addressed by a
 * string id.
 */
public class PassGuard extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		String ret = "";

		// Arguments are read by position for each action. A missing or wrongly typed argument
		// throws a JSONException out of execute before any callback is sent.
		if ("newPassGuard".equals(action)) {
			String id = args.getString(0);
			String generateKey = args.getString(1);
			this.newPassGuard(id, generateKey);
		} else if ("hasPassGuard".equals(action)) {
			String id = args.getString(0);
			// Boolean actions send their own OK result and return at once, so they skip the shared
			// success(ret) call at the end.
			return this.sendBooleanResult(callbackContext,
					this.hasPassGuard(id));
		} else if ("newPassGuardTwo".equals(action)) {
			String id = args.getString(0);
			String repeatId = args.getString(1);
			String generateKey = args.getString(2);
			this.newPassGuardTwo(id, repeatId, generateKey);
		} else if ("initPassGuardKeyBoard".equals(action)) {
			String id = args.getString(0);
			this.initPassGuardKeyBoard(id);
		} else if ("StartPassGuardKeyBoard".equals(action)) {
			String id = args.getString(0);
			this.startPassGuardKeyBoard(id);
		} else if ("StopPassGuardKeyBoard".equals(action)) {
			String id = args.getString(0);
			this.stopPassGuardKeyBoard(id);
		} else if ("StopPassGuardKeyBoardAll".equals(action)) {
			this.stopPassGuardKeyBoardAll();
		} else if ("StopPassGuardKeyBoardAllExceptID".equals(action)) {
			String id = args.getString(0);
			this.stopPassGuardKeyBoardAllExceptID(id);
		} else if ("checkMatch".equals(action)) {
			String id = args.getString(0);
			return this.sendBooleanResult(callbackContext, this.checkMatch(id));
		} else if ("setCipherKey".equals(action)) {
			String id = args.getString(0);
			String generateKey = args.getString(1);
			this.setCipherKey(id, generateKey);
		} else if ("setMaxLength".equals(action)) {
			String id = args.getString(0);
			int length = args.getInt(1);
			this.setMaxLength(id, length);
		} else if ("getText".equals(action)) {
			String id = args.getString(0);
			ret = this.getText(id);
		} else if ("getOutput0".equals(action)) {
			String id = args.getString(0);
			ret = this.getOutput0(id);
		} else if ("getOutput3".equals(action)) {
			String id = args.getString(0);
			// The int length becomes a string, so 6 is sent as "6".
			ret = "" + this.getOutput3(id);
		} else if ("isKeyBoardShowing".equals(action)) {
			String id = args.getString(0);
			return this.sendBooleanResult(callbackContext,
					this.isKeyBoardShowing(id));
		} else if ("hasKeyBoardShowing".equals(action)) {
			return this.sendBooleanResult(callbackContext,
					this.hasKeyBoardShowing());
		} else if ("validatePwdParams".equals(action)) {
			// 返回值: 1:验证通过，2：请输入密码
			String id = args.getString(0);
			ret = this.validatePwdParams(id);
		} else if ("validateSetPwdParams".equals(action)) {
			// 返回值: 1:验证通过，2：请输入密码，3：密码校验未通过，4：请再次输入密码，5：再次密码与初次不一致
			String id = args.getString(0);
			String repeatId = args.getString(1);
			
			ret = this.validateSetPwdParams(id, repeatId);
		} else {
			// An unknown action sends nothing and returns false, so Cordova reports it as invalid.
			return false;
		}

		// All remaining actions reach this point. Void actions report an empty string.
		callbackContext.success(ret);
		return true;
	}

	/**
	 * 是否存在密码器
	 * 
	 * @param id
	 *            密码器的id
	 * @return 结果
	 */
	private boolean hasPassGuard(String id) {
		return PassGuardManager.getInstance().hasPassGuard(id);
	}

	/**
	 * 初始化一个密码器
	 * 
	 * @param id
	 *            密码器的id
	 * @param generateKey
	 *            密钥
	 */
	private void newPassGuard(String id, String generateKey) {
		// The guard must exist before its key is set, and the keyboard is initialised last.
		PassGuardManager.getInstance().newPassGuard(id);
		PassGuardManager.getInstance().setCipherKey(id, generateKey);
		// 初始化一个键盘
		this.initPassGuardKeyBoard(id);
	}

	/**
	 * 初始化两个密码器
	 * 
	 * @param id
	 *            原始的密码器的id
	 * @param repeatId
	 *            重复的密码器的id
	 * @param generateKey
	 *            密钥
	 */
	private void newPassGuardTwo(String id, String repeatId, String generateKey) {
		this.newPassGuard(id, generateKey);
		// Both guards get the same key, one after the other, so the first is fully set up before
		// the second is created.
		this.newPassGuard(repeatId, generateKey);
	}

	/**
	 * 初始化一个键盘
	 * 
	 * @param id
	 *            密码器的id
	 */
	private void initPassGuardKeyBoard(String id) {
		PassGuardManager.getInstance().initPassGuardKeyBoard(id);
	}

	/**
	 * 启动键盘
	 * 
	 * @param id
	 *            密码器的id
	 */
	private void startPassGuardKeyBoard(String id) {
		PassGuardManager.getInstance().StartPassGuardKeyBoard(id);
	}

	/**
	 * 停止键盘
	 * 
	 * @param id
	 *            密码器的id
	 */
	private void stopPassGuardKeyBoard(String id) {
		PassGuardManager.getInstance().StopPassGuardKeyBoard(id);
	}

	/**
	 * 停止所有的键盘
	 */
	private void stopPassGuardKeyBoardAll() {
		PassGuardManager.getInstance().StopPassGuardKeyBoardAll();
	}

	/**
	 * 停止所有的键盘
	 * 
	 * @param id
	 *            除外的密码器
	 */
	private void stopPassGuardKeyBoardAllExceptID(String id) {
		PassGuardManager.getInstance().StopPassGuardKeyBoardAllExceptID(id);
	}


	/**
	 * 设置最大长度
	 * 
	 * @param id
	 *            密码器的id
	 * @param length
	 *            最大长度
	 */
	private void setMaxLength(String id, int length) {
		PassGuardManager.getInstance().setMaxLength(id, length);
	}

	/**
	 * 校验密码输入
	 * 
	 * @param id
	 *            密码器的id
	 * @return 结果 true:通过
	 */
	private boolean checkMatch(String id) {
		return PassGuardManager.getInstance().checkMatch(id);
	}

	/**
	 * 设置输入密码的密钥
	 * 
	 * @param id
	 *            密码器的id
	 * @param key
	 *            密钥
	 */
	private void setCipherKey(String id, String key) {
		PassGuardManager.getInstance().setCipherKey(id, key);
	}

	/**
	 * 获取显示的文本
	 * 
	 * @param id
	 *            密码器的id
	 * @return 结果
	 */
	private String getText(String id) {
		return PassGuardManager.getInstance().getText(id);
	}

	/**
	 * 获取密文
	 * 
	 * @param id
	 *            密码器的id
	 * @return 结果
	 */
	private String getOutput0(String id) {
		return PassGuardManager.getInstance().getOutput0(id);
	}

	/**
	 * 用于比较两次输入是否一致的结果
	 * 
	 * @param id
	 *            密码器的id
	 * @return 结果
	 */
	private String getOutput2(String id) {
		return PassGuardManager.getInstance().getOutput2(id);
	}

	/**
	 * 输入长度
	 * 
	 * @param id
	 *            密码器的id
	 * @return 结果
	 */
	private int getOutput3(String id) {
		return PassGuardManager.getInstance().getOutput3(id);
	}

	/**
	 * 是否正在打开键盘
	 * 
	 * @param id
	 *            密码器的id
	 * @return 结果
	 */
	private boolean isKeyBoardShowing(String id) {
		return PassGuardManager.getInstance().isKeyBoardShowing(id);
	}

	/**
	 * 是否正在打开任意键盘
	 * 
	 * @return 结果
	 */
	private boolean hasKeyBoardShowing() {
		return PassGuardManager.getInstance().hasKeyBoardShowing();
	}

	/**
	 * 通用验证密码
	 * 
	 * @param id
	 *            密码器的id
	 * @return 结果 1:验证通过，2：请输入密码
	 */
	private String validatePwdParams(String id) {
		String ret = "1";
		// A length of 0 returns "2". Any positive length returns "1" without checking the match.
		if (this.getOutput3(id) < 1) {
			// 判断非空
			ret = "2";
		}
		return ret;
	}

	/**
	 * 通用验证密码
	 * 
	 * @param id
	 *            密码器的id
	 * @param repeatId
	 *            重复的密码器的id
	 * @return 结果 1:验证通过，2：请输入密码，3：密码校验未通过，4：请再次输入密码，5：再次密码与初次不一致
	 */
	private String validateSetPwdParams(String id, String repeatId) {
		// The checks stop at the first failure, in the order 2, 3, 4, 5. An empty first input
		// therefore returns "2" even when the repeat input is also empty.
		String ret = "1";
		if (this.getOutput3(id) < 1) {
			// 判断非空
			ret = "2";
		} else if (this.checkMatch(id) == false) {
			ret = "3";
		} else if (this.getOutput3(repeatId) < 1) {
			// 判断非空
			ret = "4";
		} else if (this.getOutput2(id).equals(this.getOutput2(repeatId)) == false) {// 判断一致性
			ret = "5";
		}
		return ret;
	}

	private boolean sendBooleanResult(CallbackContext callbackContext, boolean result) {
		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
		// Returning true tells Cordova that the action was handled.
		return true;
	}

}
