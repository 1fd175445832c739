/*
 * Sends car order commands (close door, open door, find car) and operation reports as POSTs
 * through NetworkClient. Door commands go to the lock endpoint with a status flag, and find-car
 * has its own endpoint. Reports pick one of two statistics endpoints depending on whether a user
 * ID is cached.
 */
package com.ralsatia.ralsatia.network;

import android.text.TextUtils;

import com.ralsatia.ralsatia.util.CacheManager;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;

public class OrderApi {

  /**
   * 关门，参数status为“1”
   */
  public static void closeDoor(String orderId, RequestCallBack<String> callback) {
    sendOrderCommand("closeDoor", orderId, callback);
  }

  /**
   * 开门，参数status为“0”
   */
  public static void openDoor(String orderId, RequestCallBack<String> callback) {
    sendOrderCommand("openDoor", orderId, callback);
  }

  /**
   * 寻车
   */
  public static void findCar(String orderId, RequestCallBack<String> callback) {
    sendOrderCommand("findCar", orderId, callback);
  }

  /**
   * The url argument is a command name matched by exact string, not an address. An unknown name
   * gets no status and goes to the lock endpoint.
   */
  private static void sendOrderCommand(String url, String orderId,
      RequestCallBack<String> callback) {
    HashMap<String, String> params = new HashMap<String, String>();
    String userID = CacheManager.getInstance().getUserID();
    // The user ID is put even when null; PostRequest later moves it from the body into a header.
    params.put("userID", userID);
    if ("openDoor".equals(url)) {
      params.put("status", "0");
    } else if ("closeDoor".equals(url)) {
      params.put("status", "1");
    }

    params.put("orderID", orderId);
    String lockUrl = null;
    if ("findCar".equals(url)) {
      lockUrl = "https://api.carshare.example/order/find";
    } else {
      lockUrl = "https://api.carshare.example/order/lock";
    }
    NetworkClient.post(lockUrl, params, callback);
  }

  public static void reportOperation(String type, String latitude,
      String longitude, RequestCallBack<String> callback) {
    HashMap<String, String> params = new HashMap<String, String>();
    String userID = CacheManager.getInstance().getUserID();
    if (!TextUtils.isEmpty(userID)) {
      params.put("userID", userID);
    }
    
    // The two Location keys are moved into headers by PostRequest, while latitude and longitude
    // stay as body parameters, so the coordinates are sent both ways.
    params.put("LocationLongitude", longitude);
    params.put("LocationLatitude", latitude);

    params.put("type", type);
    params.put("latitude", latitude);
    params.put("longitude", longitude);

    String url = null;
    // Example: with no cached user ID, the map has no userID and the report goes to the no-user
    // statistics endpoint.
    if (!TextUtils.isEmpty(userID)) {
      url = "https://api.carshare.example/statistics/operate";
    } else {
      url = "https://api.carshare.example/statistics/nouseroperate";
    }

    NetworkClient.post(url, params, callback);
  }
}
