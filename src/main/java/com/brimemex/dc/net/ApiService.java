/*
 * Turns each server operation into one JSON request, {"method": name, "params": {...}}, posts it
 * through ApiClient.postSafely, and turns the JSON reply into an ApiResponse with the matching
 * ResponseParser method. Every method first calls resetJsonObjects, then fills the static request,
 * params, response and result fields, which all methods share. An empty reply becomes an
 * ApiResponse with error code 999 and a server-failure message; postSafely returns one for any
 * exception, including a non-200 status. Failures differ by method: for a reply that is not valid
 * JSON or an exception, getBalance, login and getUserTradeStatus return error 999, while every
 * other method returns null.
 */
package com.brimemex.dc.net;

import android.util.Log;

import com.brimemex.dc.MyApplication;
import com.brimemex.dc.core.AppManager;
import com.brimemex.dc.core.AppPreferences;
import com.brimemex.dc.model.ApiResponse;
import com.brimemex.dc.api.ResponseParser;

import org.json.JSONObject;

/**
 * Every field and method is static, so callers use ApiService.name(...) directly and never need an
 * instance.
 */
public class ApiService {

	/** 请求参数类型 */
	private static String format = "JSON";

	/** 接口请求签名 */
	private static String signKey = "SIGN_KEY_PLACEHOLDER";
	/** 客户端类型 */
	private static String clientType = "4";
	/**
	 * Sent under the key pushType by both updateToken and login.
	 */
	private static int pushType = 1;
	/**
	 * resetJsonObjects replaces both at the start of every call; request is the whole posted body,
	 * and params is nested inside it under the key "params".
	 */
	private static JSONObject request, params;
	/**
	 * Holds the most recent reply parsed into a JSONObject; each call with a non-empty reply
	 * overwrites it, and nothing reads it after the parser call.
	 */
	private static JSONObject response;
	/**
	 * Last ApiResponse built by any method; login and getUserTradeStatus return this field itself,
	 * while the other methods copy it into a local ret before returning.
	 */
	private static ApiResponse result;

	/**
	 * 获取余额
	 * 
	 * @return
	 */
	public static ApiResponse getBalance() {

		// Every failure path in this method sets error code 999, so a failure comes back as an
		// error response and not as null.
		ApiResponse ret = null;
		// Runs before the puts below so that no key from the previous call's request survives into
		// this one.
		resetJsonObjects();

		try {
			// 请求参数
			params = new JSONObject();
			// 请求对象
			request.put("method", "GetBalance");
			// The posted body carries method GetBalance with an empty params object.
			request.put("params", params);
			// 发送请求
			String httpStr = ApiClient.getInstance().postSafely(request);
			// 返回json不为空
			if (httpStr != null && !"".equals(httpStr)) {
				// Only a real reply body reaches this branch, because postSafely catches every
				// exception from ApiClient.post, including the one it throws for a non-200 status,
				// and returns an empty string instead.
				try {
					// json解析
					response = new JSONObject(httpStr);
					// 构造响应模型
					result = ResponseParser.parseWalletInfoDirect(response);
				} catch (Exception e) {
					// json解析错误
					Log.e("devlog", "DoJSONObj.error2::::" + e.toString());
					// Unlike most methods here, a reply that fails to parse gives error code 999
					// and not null; no message is set in this case.
					result = new ApiResponse();
					result.setErrorCode(999);
				}

			} else {
				// 返回json为空时
				result = new ApiResponse();
				result.setErrorCode(999);
				result.setMessage("服务器请求失败");
			}
			ret = result;
			// 异常捕获
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception that escapes the block above also becomes error code 999, so callers
			// of getBalance get an error response for these failures.
			ret = new ApiResponse();
			ret.setErrorCode(999);
		}
		return ret;
	}

	/**
	 * 修改密码修改密码
	 * 
	 * @return
	 */
	public static ApiResponse changePassword(String userTel, String code, String password) {

		// ret is assigned only after a successful parse or an empty reply, so this method returns
		// null when parsing fails or anything throws.
		ApiResponse ret = null;
		resetJsonObjects();

		try {
			// 请求参数
			params = new JSONObject();
			params.put("userTel", userTel);
			params.put("verifyCode", code);
			params.put("newPassword", password);
			// 请求对象
			request.put("method", "ChangePassword");
			request.put("params", params);

			// 发送请求
			String httpStr = ApiClient.getInstance().postSafely(request);
			// 返回json不为空
			if (httpStr != null && !"".equals(httpStr)) {
				try {
					// json解析
					response = new JSONObject(httpStr);
					// 构造响应模型
					result = ResponseParser.parseBase(response);
				} catch (Exception e) {
					// json解析错误
					Log.e("devlog", "DoJSONObj.error2::::" + e.toString());
					// ret is still null here, so a reply that is not valid JSON, or one that
					// parseBase rejects by throwing, makes this method return null.
					return ret;
				}

			} else {
				// 返回json为空时
				result = new ApiResponse();
				result.setErrorCode(999);
				result.setMessage("服务器请求失败");
			}
			ret = result;
			// 异常捕获
		} catch (Exception e) {
			// ret is still null when this catch runs, so the method returns null.
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 获取验证码
	 * 
	 * @return
	 */
	public static ApiResponse getCode(String tel) {

		ApiResponse ret = null;
		resetJsonObjects();

		try {
			// 请求参数
			params = new JSONObject();
			// Only the phone number is sent, under the key userTel, the same key that
			// changePassword and register use.
			params.put("userTel", tel);
			// 请求对象
			request.put("method", "GetCode");
			request.put("params", params);

			// 发送请求
			String httpStr = ApiClient.getInstance().postSafely(request);
			// 返回json不为空
			if (httpStr != null && !"".equals(httpStr)) {
				try {
					// json解析
					response = new JSONObject(httpStr);
					// 构造响应模型
					result = ResponseParser.parseBase(response);
				} catch (Exception e) {
					// json解析错误
					Log.e("devlog", "DoJSONObj.error2::::" + e.toString());
					return ret;
				}

			} else {
				// 返回json为空时
				result = new ApiResponse();
				result.setErrorCode(999);
				result.setMessage("服务器请求失败");
			}
			ret = result;
			// 异常捕获
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 获取交易记录
	 */
	public static ApiResponse getTradeRecord(int pageNum, int recordNum, int lastId) {

		ApiResponse ret = null;
		resetJsonObjects();

		try {
			// 请求参数
			params = new JSONObject();
			// pageNum and recordNum pass through unchecked, and lastId is sent under the key "ID".
			params.put("recordNum", recordNum);
			params.put("pageNum", pageNum);
			params.put("ID", lastId);

			// 请求对象
			request.put("method", "GetTradeRecord");
			request.put("params", params);
			// 发送请求
			String httpStr = ApiClient.getInstance().postSafely(request);
			// 返回json不为空
			if (httpStr != null && !"".equals(httpStr)) {
				try {
					// json解析
					response = new JSONObject(httpStr);
					// 构造响应模型
					result = ResponseParser.parseRentRecords(response);
				} catch (Exception e) {
					// json解析错误
					Log.e("devlog", "DoJSONObj.error2::::" + e.toString());
					return ret;
				}

			} else {
				// 返回json为空时
				result = new ApiResponse();
				result.setErrorCode(999);
				result.setMessage("服务器请求失败");
			}
			ret = result;
			// 异常捕获
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 获取资讯
	 * 
	 * @return
	 */
	public static ApiResponse getNews() {
		// Sends an empty params object like getBalance, but here a parse failure returns null and
		// not error 999.
		ApiResponse ret = null;
		resetJsonObjects();
		try {
			// 请求参数
			params = new JSONObject();
			// 请求对象
			request.put("method", "GetNews");
			request.put("params", params);
			// 发送请求
			String httpStr = ApiClient.getInstance().postSafely(request);
			// 返回json不为空
			if (httpStr != null && !"".equals(httpStr)) {
				try {
					// json解析
					response = new JSONObject(httpStr);
					// 构造响应模型
					result = ResponseParser.parseNews(response);
				} catch (Exception e) {
					// json解析错误
					Log.e("devlog", "DoJSONObj.error2::::" + e.toString());
					return ret;
				}
			} else {
				// 返回json为空时
				result = new ApiResponse();
				result.setErrorCode(999);
				result.setMessage("服务器请求失败");
			}
			ret = result;
			// 异常捕获
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 充值信息
	 * 
	 * @return
	 */
	public static ApiResponse rechargeInfo(String orderNum, String packageChoice, String money) {
		ApiResponse ret = null;
		resetJsonObjects();

		try {
			// 请求参数
			params = new JSONObject();
			// The caller's order number goes out as outTradeNo, and money is sent as the exact
			// string the caller passed, not converted to a number.
			params.put("outTradeNo", orderNum);
			params.put("amount", money);
			params.put("packageChoice", packageChoice);

			// 请求对象
			request.put("method", "RechargeInfo");
			request.put("params", params);
			// 发送请求
			String httpStr = ApiClient.getInstance().postSafely(request);
			// 返回json不为空
			if (httpStr != null && !"".equals(httpStr)) {
				try {
					// json解析
					response = new JSONObject(httpStr);
					// 构造响应模型
					result = ResponseParser.parseBase(response);
				} catch (Exception e) {
					// json解析错误
					Log.e("devlog", "DoJSONObj.error2::::" + e.toString());
					return ret;
				}

			} else {
				// 返回json为空时
				result = new ApiResponse();
				result.setErrorCode(999);
				result.setMessage("服务器请求失败");
			}
			ret = result;
			// 异常捕获
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 提现
	 * 
	 * @return
	 */
	public static ApiResponse withdraw(String money) {
		ApiResponse ret = null;
		resetJsonObjects();

		try {
			// 请求参数
			params = new JSONObject();
			// amount is a string here, as in rechargeInfo, and the method name sent to the server
			// is Withdrawals.
			params.put("amount", money);

			// 请求对象
			request.put("method", "Withdrawals");
			request.put("params", params);
			// 发送请求
			String httpStr = ApiClient.getInstance().postSafely(request);
			// 返回json不为空
			if (httpStr != null && !"".equals(httpStr)) {
				try {
					// json解析
					response = new JSONObject(httpStr);
					// 构造响应模型
					result = ResponseParser.parseBase(response);
				} catch (Exception e) {
					// json解析错误
					Log.e("devlog", "DoJSONObj.error2::::" + e.toString());
					return ret;
				}

			} else {
				// 返回json为空时
				result = new ApiResponse();
				result.setErrorCode(999);
				result.setMessage("服务器请求失败");
			}
			ret = result;
			// 异常捕获
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 寻找周围车辆
	 * 
	 * @return
	 */
	public static ApiResponse getBike(String longitude, String latitude) {

		ApiResponse ret = null;
		resetJsonObjects();

		try {
			// 请求参数
			params = new JSONObject();
			params.put("longitude", longitude);
			params.put("latitude", latitude);
			// Seconds since the epoch by integer division, so 1700000000123 ms becomes 1700000000.
			// The coordinates are sent as the caller's strings.
			params.put("timestamp", System.currentTimeMillis() / 1000);
			// 请求对象
			request.put("method", "GetBike");
			request.put("params", params);
			// 发送请求
			String httpStr = ApiClient.getInstance().postSafely(request);
			// 返回json不为空
			if (httpStr != null && !"".equals(httpStr)) {
				try {
					// json解析
					response = new JSONObject(httpStr);
					// 构造响应模型
					result = ResponseParser.parseNearbyBikes(response);
				} catch (Exception e) {
					// json解析错误
					Log.e("devlog", "DoJSONObj.error2::::" + e.toString());
					return ret;
				}
			} else {
				// 返回json为空时
				result = new ApiResponse();
				result.setErrorCode(999);
				result.setMessage("服务器请求失败");
			}
			ret = result;
			// 异常捕获
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 租车服务
	 * 
	 * @return
	 */
	public static ApiResponse rent(String MAC, String keySource) {

		ApiResponse ret = null;
		resetJsonObjects();

		try {
			// 请求参数
			params = new JSONObject();
			params.put("MAC", MAC);
			params.put("keySource", keySource);
			// The same seconds-based timestamp as getBike, taken at the moment the request is
			// built.
			params.put("timestamp", System.currentTimeMillis() / 1000);
			// 请求对象
			request.put("method", "Rent");
			request.put("params", params);
			// 发送请求
			String httpStr = ApiClient.getInstance().postSafely(request);
			// 返回json不为空
			if (httpStr != null && !"".equals(httpStr)) {
				try {
					// json解析
					response = new JSONObject(httpStr);
					// 构造响应模型
					result = ResponseParser.parseTradeKeyInfo(response);
					// bikeCode takes the MAC only after the reply parsed, whatever error code the
					// server sent. A parse failure leaves it unchanged.
					MyApplication.bikeCode = MAC;
				} catch (Exception e) {
					// json解析错误
					Log.e("devlog", "DoJSONObj.error2::::" + e.toString());
					return ret;
				}

			} else {
				// 返回json为空时
				result = new ApiResponse();
				result.setErrorCode(999);
				result.setMessage("服务器请求失败");
			}
			ret = result;
			// 异常捕获
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 租车结束服务
	 * 
	 * @return
	 */
	public static ApiResponse bikeTradeRecord(String phone, String bikeTradeNo, String timestamp, String transType,
			String mackey, String index, String Cap, String Vol, String lati, String longi) {

		ApiResponse ret = null;
		resetJsonObjects();

		try {
			// 请求参数
			params = new JSONObject();
			// All ten values are strings passed through unchanged; timestamp comes from the caller
			// here, unlike getBike and rent, which compute their own.
			params.put("phone", phone);
			params.put("bikeTradeNo", bikeTradeNo);
			params.put("timestamp", timestamp);
			params.put("transType", transType);
			params.put("mackey", mackey);
			params.put("index", index);
			params.put("Cap", Cap);
			params.put("Vol", Vol);
			params.put("lati", lati);
			params.put("longi", longi);
			// 请求对象
			request.put("method", "BikeTradeRecord");
			request.put("params", params);
			// 发送请求
			String httpStr = ApiClient.getInstance().postSafely(request);
			// 返回json不为空
			if (httpStr != null && !"".equals(httpStr)) {
				try {
					// json解析
					response = new JSONObject(httpStr);
					// 构造响应模型
					result = ResponseParser.parseBase(response);
				} catch (Exception e) {
					// json解析错误
					Log.e("devlog", "DoJSONObj.error2::::" + e.toString());
					return ret;
				}

			} else {
				// 返回json为空时
				result = new ApiResponse();
				result.setErrorCode(999);
				result.setMessage("服务器请求失败");
			}
			ret = result;
			// 异常捕获
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 设备反馈
	 * 
	 * @return
	 */
	public static ApiResponse sendFeedback(int isSuccess, String reason) {

		ApiResponse ret = null;
		resetJsonObjects();

		try {
			// 请求参数
			params = new JSONObject();
			// The int isSuccess is sent under the key type, and reason is sent as content.
			params.put("type", isSuccess);
			params.put("content", reason);
			// 请求对象
			request.put("method", "SendFeedback");
			request.put("params", params);
			// 发送请求
			String httpStr = ApiClient.getInstance().postSafely(request);
			// 返回json不为空
			if (httpStr != null && !"".equals(httpStr)) {
				try {
					// json解析
					response = new JSONObject(httpStr);
					// 构造响应模型
					result = ResponseParser.parseBase(response);
				} catch (Exception e) {
					// json解析错误
					Log.e("devlog", "DoJSONObj.error2::::" + e.toString());
					return ret;
				}
			} else {
				// 返回json为空时
				result = new ApiResponse();
				result.setErrorCode(999);
				result.setMessage("服务器请求失败");
			}
			ret = result;
			// 异常捕获
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 获取消息
	 * 
	 * @return
	 */
	public static ApiResponse getNotice(int pageNum, int recordNum, int lastId) {

		ApiResponse ret = null;
		resetJsonObjects();

		try {
			// 请求参数
			params = new JSONObject();
			params.put("recordNum", recordNum);
			params.put("pageNum", pageNum);
			// The same paging keys as getTradeRecord, with lastId again sent as ID; the reply goes
			// through parseNotices.
			params.put("ID", lastId);

			// 请求对象
			request.put("method", "GetNotice");
			request.put("params", params);
			// 发送请求
			String httpStr = ApiClient.getInstance().postSafely(request);
			// 返回json不为空
			if (httpStr != null && !"".equals(httpStr)) {
				try {
					// json解析
					response = new JSONObject(httpStr);
					// 构造响应模型
					result = ResponseParser.parseNotices(response);
				} catch (Exception e) {
					// json解析错误
					Log.e("devlog", "DoJSONObj.error2::::" + e.toString());
					return ret;
				}

			} else {
				// 返回json为空时
				result = new ApiResponse();
				result.setErrorCode(999);
				result.setMessage("服务器请求失败");
			}
			ret = result;
			// 异常捕获
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 消息推送ID
	 * 
	 * @return
	 */
	public static ApiResponse updateToken(String pushId) {

		ApiResponse ret = null;
		resetJsonObjects();

		try {
			// 请求参数
			params = new JSONObject();
			params.put("pushId", pushId);
			params.put("pushType", pushType);
			// org.json drops a key whose value is null, so terminalInfo does not appear in the
			// posted params.
			params.put("terminalInfo", null);

			// 请求对象
			request.put("method", "UpdateToken");
			request.put("params", params);
			// 发送请求
			String httpStr = ApiClient.getInstance().postSafely(request);
			// 返回json不为空
			if (httpStr != null && !"".equals(httpStr)) {
				try {
					// json解析
					response = new JSONObject(httpStr);
					// 构造响应模型
					result = ResponseParser.parseBase(response);
				} catch (Exception e) {
					// json解析错误
					Log.e("devlog", "DoJSONObj.error2::::" + e.toString());
					return ret;
				}

			} else {
				// 返回json为空时
				result = new ApiResponse();
				result.setErrorCode(999);
				result.setMessage("服务器请求失败");
			}
			ret = result;
			// 异常捕获
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 登陆
	 * 
	 * @return
	 */
	public static ApiResponse login(String userName, String password) {

		// There is no local ret here: this method fills the shared static result field and returns
		// it directly.
		resetJsonObjects();

		try {
			// 请求参数
			params = new JSONObject();
			params.put("username", userName);
			params.put("password", password);
			// pushId is sent as an empty string here; updateToken is the method that sends a real
			// push id.
			params.put("pushId", "");
			params.put("pushType", pushType);
			// As in updateToken, the null value leaves the terminalInfo key out of the request.
			params.put("terminalInfo", null);

			// 请求对象
			request.put("method", "UserLogin");
			request.put("params", params);
			// 发送请求
			String httpStr = ApiClient.getInstance().postSafely(request);
			// 返回json不为空
			if (httpStr != null && !"".equals(httpStr)) {
				// 存储token
				AppPreferences.getInstance(AppManager.INSTANCE.getCurrActivity()).setToken(MyApplication.sessionCookie);
				// By this point the token has already been saved from MyApplication.sessionCookie,
				// which ApiClient.post refreshes from Set-Cookie on an HTTP 200 reply. The token
				// is therefore saved even when parsing below fails, and it holds the earlier
				// cookie if this reply set none.
				try {
					// json解析
					response = new JSONObject(httpStr);
					// 构造响应模型
					result = ResponseParser.parseWalletInfo(response);
				} catch (Exception e) {
					// json解析错误
					Log.e("devlog", "DoJSONObj.error2::::" + e.toString());
					// A parse failure gives error code 999 with no message, matching getBalance
					// and not the null-returning methods.
					result = new ApiResponse();
					result.setErrorCode(999);
				}

			} else {
				// 返回json为空时
				result = new ApiResponse();
				result.setErrorCode(999);
				result.setMessage("服务器请求失败");
			}
			// 异常捕获
		} catch (Exception e) {
			e.printStackTrace();
			// Any other exception also ends as error 999, stored in the shared result field that
			// the method returns.
			result = new ApiResponse();
			result.setErrorCode(999);
		}
		return result;
	}

	/**
	 * 登出
	 * 
	 * @return
	 */
	public static ApiResponse logout() {

		ApiResponse ret = null;
		resetJsonObjects();

		try {
			// 请求参数
			params = new JSONObject();

			// 请求对象
			request.put("method", "UserLogout");
			// Posts an empty params object, and ApiClient still attaches the stored cookie.
			// Nothing here clears MyApplication.sessionCookie or the token that login saved.
			request.put("params", params);
			// 发送请求
			String httpStr = ApiClient.getInstance().postSafely(request);
			// 返回json不为空
			if (httpStr != null && !"".equals(httpStr)) {
				try {
					// json解析
					response = new JSONObject(httpStr);
					// 构造响应模型
					result = ResponseParser.parseBase(response);
				} catch (Exception e) {
					// json解析错误
					Log.e("devlog", "DoJSONObj.error2::::" + e.toString());
					return ret;
				}

			} else {
				// 返回json为空时
				result = new ApiResponse();
				result.setErrorCode(999);
				result.setMessage("服务器请求失败");
			}
			ret = result;
			// 异常捕获
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 注册信息
	 * 
	 * @return
	 */
	public static ApiResponse register(String tel, String password, String code) {

		ApiResponse ret = null;
		resetJsonObjects();

		try {
			// 请求参数
			params = new JSONObject();
			params.put("userTel", tel);
			params.put("password", password);
			// The field names match changePassword, except that the password key here is password
			// and not newPassword.
			params.put("verifyCode", code);

			// 请求对象
			request.put("method", "Register");
			request.put("params", params);
			// 发送请求
			String httpStr = ApiClient.getInstance().postSafely(request);
			// 返回json不为空
			if (httpStr != null && !"".equals(httpStr)) {
				try {
					// json解析
					response = new JSONObject(httpStr);
					// 构造响应模型
					result = ResponseParser.parseBase(response);
				} catch (Exception e) {
					// json解析错误
					Log.e("devlog", "DoJSONObj.error2::::" + e.toString());
					return ret;
				}

			} else {
				// 返回json为空时
				result = new ApiResponse();
				result.setErrorCode(999);
				result.setMessage("服务器请求失败");
			}
			ret = result;
			// 异常捕获
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 检查行程
	 * 
	 * @return
	 */
	public static ApiResponse getUserTradeStatus() {

		// Like login, this method works on the shared result field, and its failure paths give
		// error 999 instead of null.
		resetJsonObjects();

		try {
			// 请求参数
			params = new JSONObject();

			// 请求对象
			request.put("method", "GetUserTradeStatus");
			request.put("params", params);
			// 发送请求
			String httpStr = ApiClient.getInstance().postSafely(request);
			// 返回json不为空
			if (httpStr != null && !"".equals(httpStr)) {
				// The reply goes through parseRideStatus; a parse failure becomes error 999
				// without a message.
				try {
					// json解析
					response = new JSONObject(httpStr);
					// 构造响应模型
					result = ResponseParser.parseRideStatus(response);
				} catch (Exception e) {
					// json解析错误
					Log.e("devlog", "DoJSONObj.error2::::" + e.toString());
					result = new ApiResponse();
					result.setErrorCode(999);
				}

			} else {
				// 返回json为空时
				result = new ApiResponse();
				result.setErrorCode(999);
				result.setMessage("服务器请求失败");
			}
			// 异常捕获
		} catch (Exception e) {
			e.printStackTrace();
			result = new ApiResponse();
			result.setErrorCode(999);
		}
		// result was assigned on every path above, so it holds this call's outcome.
		return result;
	}

	/**
	 * 重置json对象
	 */
	private static void resetJsonObjects() {

		// 请求对象
		request = new JSONObject();
		// 请求参数
		params = new JSONObject();

	}

}
