/*
 * Static helpers that queue game-SDK actions on the UI thread, each by wrapping its arguments in a
 * dedicated Runnable passed to Activity.runOnUiThread. They also query pay and basic adapters
 * looked up under the "SFCommonInterfaceAdapter" key, through either AdapterManager or
 * SfAdapterFactory. The factory path calls SfAdapterFactory.init() before getInstance(). Payment
 * checks are gated by a busy flag from SFUtilsInterface, which is set before the work is queued.
 * None of the static methods read or write the two public instance fields.
 */
package com.belsanex.cn.ganga.offline.activity;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Method;

import com.belsanex.cn.ganga.offline.basic.SFBasicAdapter;
import com.belsanex.cn.ganga.offline.basic.SFUtilsInterface;
import com.belsanex.cn.ganga.offline.helper.SFGameExitListener;
import com.belsanex.cn.ganga.offline.helper.SFIPayResultListener;
import com.belsanex.cn.ganga.offline.sf.SfAdapterFactory;

public class ActivityHelper {
  public long bufferLong;
  public int bufferInt;

  /**
   * Strips braces and dashes, then parses what remains as hexadecimal; null gives 0. Under 16
   * digits the whole string is parsed at once. Otherwise the first and second groups of 8 digits
   * are parsed separately and joined, and anything past 16 digits is ignored. For example,
   * "{00000001-00000002}" becomes 0x0000000100000002. Splitting the parse keeps values with the
   * top bit set from overflowing Long.parseLong.
   */
  public static long parseHexLong(String hexString) {
    long result = 0;
    if (hexString != null) {
      String filtered = hexString.replace("{", "").replace("}", "").replace("-", "");
      if (filtered.length() < 16) {
        result = Long.parseLong(filtered, 16);
      } else {
        long high = Long.parseLong(filtered.substring(0, 8), 16);
        long low = Long.parseLong(filtered.substring(8, 16), 16);
        result = high << 32 | low;
      }
    }
    return result;
  }

  /**
   * Reflectively calls a static no-argument getSafeName through the context's class loader. Any
   * failure (missing class or method, or a non-String result) is swallowed, and null is returned.
   */
  public static String loadSafeName(Context context) {
    String value = null;
    try {
      Class<?> clazz = context.getClassLoader().loadClass("com.belsanex.cn.ganga.offline.builder.Builder");
      Method m = clazz.getMethod("getSafeName");
      value = (String) m.invoke(null);
    } catch (Throwable e) {
    }
    return value;
  }

  public static void runOnUiStart(Activity activity) {
    activity.runOnUiThread(new InitRunnable(activity));
  }

  public static void runExitOnUi(Activity activity, SFGameExitListener listener) {
    activity.runOnUiThread(new GameExitRunnable(activity, listener));
  }

  public static void runPayOnUi(Activity activity, String productId, int price, String productName,
                          String extra, SFIPayResultListener listener) {
    activity.runOnUiThread(new PayRunnable(activity, productId, price, productName, extra, listener));
  }

  /**
   * The busy flag is set before the runnable is queued, so later calls do nothing until it is
   * cleared. This method never clears it.
   */
  public static void payIfNotBusy(Activity activity, String productId, SFIPayResultListener listener) {
    if (!SFUtilsInterface.ip()
    ) {  // 防止频繁请求
      SFUtilsInterface.sp(true);
      PayCheckRunnable runnable = new PayCheckRunnable(activity, productId, listener);
      activity.runOnUiThread(runnable);
    }
  }

  public static void runOnUiWithFlag(Activity activity, boolean flag) {
    activity.runOnUiThread(new FlagRunnable(flag, activity));
  }

  public static boolean isPaid2(Activity activity, String productId) {
    return AdapterManager.getInstance()
        .createPayAdapter(activity, "SFCommonInterfaceAdapter")
        .isPaid(activity, productId);
  }

  /**
   * When cpMode is true, SfAdapterFactory is initialized before it is asked for an adapter.
   * Otherwise AdapterManager is used, with the same key.
   */
  static SFBasicAdapter selectBasicAdapter(Activity activity, boolean cpMode) {
    SFBasicAdapter adapter;
    if (cpMode) {
      SfAdapterFactory.init();
      adapter = SfAdapterFactory
          .getInstance()
          .createBasicAdapter(activity, "SFCommonInterfaceAdapter");
    } else {
      adapter = AdapterManager.getInstance()
          .createBasicAdapter(activity, "SFCommonInterfaceAdapter");
    }
    return adapter;
  }

  public static void runOnUiSimple(Activity activity) {
    activity.runOnUiThread(new ResumeRunnable(activity));
  }

  public static void runOnUiWithString(Activity activity, String arg) {
    activity.runOnUiThread(new StringRunnable(activity, arg));
  }

  public static void runOnUiAlt(Activity activity) {
    activity.runOnUiThread(new PauseRunnable(activity));
  }

  /**
   * Always takes the AdapterManager path. When no adapter is found, music is treated as enabled.
   */
  public static boolean isMusicEnabled(Activity activity) {
    SFBasicAdapter adapter = selectBasicAdapter(activity, false);
    if (adapter != null) {
      return adapter.isMusicEnabled(activity);
    }
    return true;
  }

  public static void runOnUiMusic(Activity activity) {
    activity.runOnUiThread(new MusicRunnable(activity));
  }

  // True when the default adapter is the same instance as the one from SfAdapterFactory
  static boolean usesSfBasicAdapter(Activity activity) {
    // Compares by reference with ==, so two distinct adapter objects give false even if they are
    // equivalent.
    SFBasicAdapter adapter = AdapterManager.getInstance()
        .createBasicAdapter(activity, "SFCommonInterfaceAdapter");
    SfAdapterFactory.init();
    return adapter
        == SfAdapterFactory.getInstance().createBasicAdapter(activity, "SFCommonInterfaceAdapter");
  }
}
