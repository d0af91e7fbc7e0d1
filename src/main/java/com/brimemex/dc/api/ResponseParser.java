/*
 * Turns JSON replies from the server into ApiResponse objects. Every parser first calls parseBase
 * to read "errcode", and any nonzero code returns the response at once with no data or list.
 * Single-object replies (wallet, trade key, ride status) put one model object in data. List
 * replies put model objects in list and set total, either from the server or as the list size.
 * Keys the server omits leave the model field at its Java default.
 */
package com.brimemex.dc.api;

import com.brimemex.dc.model.ApiResponse;
import com.brimemex.dc.model.BikeRentRecord;
import com.brimemex.dc.model.NearbyBike;
import com.brimemex.dc.model.PicItem;
import com.brimemex.dc.model.PicRecord;
import com.brimemex.dc.model.RideStatus;
import com.brimemex.dc.model.TradeKeyInfo;
import com.brimemex.dc.model.WalletInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {
	/**
	 * A reply without "errcode" leaves errorCode at 0, which every caller treats as success;
	 * optInt also yields 0 for a value that is not a number.
	 */
	public static ApiResponse parseBase(JSONObject obj) {
		ApiResponse response;
		response = new ApiResponse();
		if (obj.has("errcode")) {
			response.setErrorCode(obj.optInt("errcode"));
		}
		return response;
	}

	/**
	 * Reads the amounts from the nested "result" object; data stays null when the error code is
	 * nonzero or "result" is missing.
	 */
	public static ApiResponse parseWalletInfo(JSONObject obj) {
		ApiResponse response = parseBase(obj);
		if (response.getErrorCode() != 0 || !obj.has("result")) {
			return response;
		}
		JSONObject resultIntJsonObject = obj.optJSONObject("result");
		WalletInfo walletInfo = new WalletInfo();
		// optString gives "" for an absent key, so an absent or empty amount both become "0":
		// result {"balance":"","voucher":"5"} gives balance "0", voucher "5", foregift "0".
		walletInfo
				.setBalance(!resultIntJsonObject.optString("balance").isEmpty() ? resultIntJsonObject
						.optString("balance") : "0");
		walletInfo
				.setVoucher(!resultIntJsonObject.optString("voucher").isEmpty() ? resultIntJsonObject
						.optString("voucher") : "0");
		walletInfo
				.setForegift(!resultIntJsonObject.optString("foregift").isEmpty() ? resultIntJsonObject
						.optString("foregift") : "0");
		response.setData(walletInfo);
		return response;
	}

	/**
	 * Same amounts as parseWalletInfo but read from the top level, so no "result" key is needed
	 * and data is always set on success.
	 */
	public static ApiResponse parseWalletInfoDirect(JSONObject obj) {
		ApiResponse response = parseBase(obj);
		if (response.getErrorCode() != 0) {
			return response;
		}
		WalletInfo walletInfo = new WalletInfo();
		walletInfo
				.setBalance(!obj.optString("balance").isEmpty() ? obj
						.optString("balance") : "0");
		walletInfo
				.setVoucher(!obj.optString("voucher").isEmpty() ? obj
						.optString("voucher") : "0");
		walletInfo
				.setForegift(!obj.optString("foregift").isEmpty() ? obj
						.optString("foregift") : "0");
		response.setData(walletInfo);
		return response;
	}

	/**
	 * Copies each trade field only when its key is present; the others keep null or 0.
	 */
	public static ApiResponse parseTradeKeyInfo(JSONObject obj) {
		ApiResponse response = parseBase(obj);
		if (response.getErrorCode() != 0 || !obj.has("result")) {
			return response;
		}
		JSONObject resultIntJsonObject = obj.optJSONObject("result");
		TradeKeyInfo tradeKeyInfo = new TradeKeyInfo();
		if (resultIntJsonObject.has("tradeId")) {
			tradeKeyInfo.setTradeId(resultIntJsonObject
					.optString("tradeId"));
		}
		if (resultIntJsonObject.has("keys")) {
			tradeKeyInfo.setKeys(resultIntJsonObject.optString("keys"));
		}
		if (resultIntJsonObject.has("serverTime")) {
			// serverTime and encryptionKey are read with optInt, so a value that is not a number
			// gives 0.
			tradeKeyInfo.setServerTime(resultIntJsonObject
					.optInt("serverTime"));
		}
		if (resultIntJsonObject.has("url")) {
			tradeKeyInfo.setUrl(resultIntJsonObject.optString("url"));
		}
		if (resultIntJsonObject.has("encryptionKey")) {
			tradeKeyInfo.setEncryptionKey(resultIntJsonObject
					.optInt("encryptionKey"));
		}
		response.setData(tradeKeyInfo);
		return response;
	}

	/**
	 * Paged list: total comes from result.total and stays 0 if absent, while the list holds only
	 * the records in this reply. On success the list is always set, even when empty; with no
	 * "result" it is empty and total 0.
	 */
	public static ApiResponse parseRentRecords(JSONObject obj) {
		ApiResponse response = parseBase(obj);
		if (response.getErrorCode() != 0) {
			return response;
		}
		// Typed List<Object> so it can go straight into ApiResponse.setList.
		List<Object> recrodList = new ArrayList<Object>();
		if (obj.has("result")) {
			JSONObject resultIntJsonObject = obj.optJSONObject("result");
			if (resultIntJsonObject.has("total")) {
				response.setTotal(resultIntJsonObject.optInt("total"));
			}
			if (resultIntJsonObject.has("recordList")) {
				JSONArray recordListJsonArray = resultIntJsonObject
						.optJSONArray("recordList");
				int i = 0;
				// Builds one BikeRentRecord per array element, in server order; each field is set
				// only when its key exists.
				while (i < recordListJsonArray.length()) {
					JSONObject recordListJsonObject = recordListJsonArray
							.optJSONObject(i);
					BikeRentRecord record = new BikeRentRecord();
					if (recordListJsonObject.has("ID")) {
						record.setID(recordListJsonObject.optInt("ID"));
					}
					if (recordListJsonObject.has("bikeId")) {
						record.setBikeId(recordListJsonObject
								.optString("bikeId"));
					}
					if (recordListJsonObject.has("rentTime")) {
						record.setRentTime(recordListJsonObject
								.optString("rentTime"));
					}
					if (recordListJsonObject.has("rentLongitude")) {
						record.setRentLongitude(recordListJsonObject
								.optString("rentLongitude"));
					}
					if (recordListJsonObject.has("rentLatitude")) {
						record.setRentLatitude(recordListJsonObject
								.optString("rentLatitude"));
					}
					if (recordListJsonObject.has("returnTime")) {
						record.setReturnTime(recordListJsonObject
								.optString("returnTime"));
					}
					if (recordListJsonObject.has("returnLongitude")) {
						record.setReturnLongitude(recordListJsonObject
								.optString("returnLongitude"));
					}
					if (recordListJsonObject.has("returnLatitude")) {
						record.setReturnLatitude(recordListJsonObject
								.optString("returnLatitude"));
					}
					if (recordListJsonObject.has("tradeSum")) {
						record.setTradeSum(recordListJsonObject
								.optString("tradeSum"));
					}
					if (recordListJsonObject.has("tradeId")) {
						record.setTradeId(recordListJsonObject
								.optString("tradeId"));
					}
					if (recordListJsonObject.has("startPoint")) {
						record.setStartPoint(recordListJsonObject
								.optString("startPoint"));
					}
					if (recordListJsonObject.has("endPoint")) {
						record.setEndPoint(recordListJsonObject
								.optString("endPoint"));
					}
					recrodList.add(record);
					i++;
				}
			}
		}
		response.setList(recrodList);
		return response;
	}

	/**
	 * Same paged shape as parseRentRecords, building PicRecord entries instead.
	 */
	public static ApiResponse parseNotices(JSONObject obj) {
		ApiResponse response = parseBase(obj);
		if (response.getErrorCode() != 0) {
			return response;
		}
		List<Object> recrodList = new ArrayList<Object>();
		if (obj.has("result")) {
			JSONObject resultIntJsonObject = obj.optJSONObject("result");
			if (resultIntJsonObject.has("total")) {
				response.setTotal(resultIntJsonObject.optInt("total"));
			}
			if (resultIntJsonObject.has("recordList")) {
				JSONArray recordListJsonArray = resultIntJsonObject
						.optJSONArray("recordList");
				int i = 0;
				while (i < recordListJsonArray.length()) {
					JSONObject recordListJsonObject = recordListJsonArray
							.optJSONObject(i);
					PicRecord record = new PicRecord();
					if (recordListJsonObject.has("ID")) {
						record.setID(recordListJsonObject.optInt("ID"));
					}
					if (recordListJsonObject.has("content")) {
						record.setContent(recordListJsonObject
								.optString("content"));
					}
					if (recordListJsonObject.has("picType")) {
						record.setPicType(recordListJsonObject
								.optInt("picType"));
					}
					if (recordListJsonObject.has("createTime")) {
						record.setCreateTime(recordListJsonObject
								.optString("createTime"));
					}
					if (recordListJsonObject.has("picUrl")) {
						record.setPicUrl(recordListJsonObject
								.optString("picUrl"));
					}
					recrodList.add(record);
					i++;
				}
			}
		}
		response.setList(recrodList);
		return response;
	}

	/**
	 * Here "result" is itself the array, with no total from the server, so total is the number of
	 * entries built: three elements give total 3.
	 */
	public static ApiResponse parseNearbyBikes(JSONObject obj) {
		ApiResponse response = parseBase(obj);
		if (response.getErrorCode() != 0) {
			return response;
		}

		List<Object> recrodList = new ArrayList<Object>();
		if (obj.has("result")) {
			JSONArray jsonArr = obj.optJSONArray("result");
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject json = jsonArr.optJSONObject(i);
				NearbyBike nearbyBike = new NearbyBike();
				if (json.has("longitude")) {
					nearbyBike.setLongitude(json.optString("longitude"));
				}
				if (json.has("latitude")) {
					nearbyBike.setLatitude(json.optString("latitude"));
				}
				if (json.has("bikeNum")) {
					nearbyBike.setBikeNum(json.optInt("bikeNum"));
				}
				recrodList.add(nearbyBike);
			}
		}
		response.setList(recrodList);
		response.setTotal(recrodList.size());
		return response;
	}

	/**
	 * Unpaged news list: result is an array of PicItem data, and total equals the list size.
	 */
	public static ApiResponse parseNews(JSONObject obj) {
		ApiResponse response = parseBase(obj);
		if (response.getErrorCode() != 0) {
			return response;
		}

		List<Object> recrodList = new ArrayList<Object>();
		if (obj.has("result")) {
			JSONArray jsonArr = obj.optJSONArray("result");
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject json = jsonArr.optJSONObject(i);
				// PicItem has no ID, so unlike parseNotices no "ID" key is read.
				PicItem record = new PicItem();
				if (json.has("content")) {
					record.setContent(json.optString("content"));
				}
				if (json.has("picType")) {
					record.setPicType(json.optInt("picType"));
				}
				if (json.has("createTime")) {
					record.setCreateTime(json.optString("createTime"));
				}
				if (json.has("picUrl")) {
					record.setPicUrl(json.optString("picUrl"));
				}
				recrodList.add(record);
			}
		}
		response.setList(recrodList);
		response.setTotal(recrodList.size());
		return response;
	}

	/**
	 * Single-object reply like parseWalletInfo: returns without data on error or when "result" is
	 * absent.
	 */
	public static ApiResponse parseRideStatus(JSONObject obj) {
		ApiResponse response = parseBase(obj);
		if (response.getErrorCode() != 0 || !obj.has("result")) {
			return response;
		}
		JSONObject resultIntJsonObject = obj.optJSONObject("result");
		RideStatus status = new RideStatus();
		// Status is read with optInt and stays 0 when the key is missing.
		if (resultIntJsonObject.has("userTradeStatus")) {
			status.setUserTradeStatus(resultIntJsonObject
					.optInt("userTradeStatus"));
		}
		if (resultIntJsonObject.has("lastTradeTime")) {
			status.setLastTradeTime(resultIntJsonObject
					.optString("lastTradeTime"));
		}
		if (resultIntJsonObject.has("tradeId")) {
			status.setTradeId(resultIntJsonObject
					.optString("tradeId"));
		}
		if (resultIntJsonObject.has("bikeNo")) {
			status.setBikeNo(resultIntJsonObject
					.optString("bikeNo"));
		}
		if (resultIntJsonObject.has("usingTime")) {
			status.setUsingTime(resultIntJsonObject
					.optString("usingTime"));
		}
		if (resultIntJsonObject.has("usingKM")) {
			status.setUsingKM(resultIntJsonObject
					.optString("usingKM"));
		}
		response.setData(status);
		return response;
	}
}
