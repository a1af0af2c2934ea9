/*
 * Stores payment configuration in a private SharedPreferences file named "cache" and reads it back
 * as string tables. saveConfig parses a JSON document and writes each present, non-null section
 * (bank, game, mobile, sms) through one editor that is committed only at the end. It also keeps
 * plugin service update info in memory on the singleton instance. The static getters rebuild
 * tables from a stored JSON object keyed "1" to "count", whose values are comma-separated rows.
 * init must run before the getters or saveConfig, because they all dereference the static prefs;
 * loadBundledConfig feeds a packaged resource through saveConfig.
 */
package com.calmeto.android.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title: 缓存管理类</p>
 */
public final class PluginCache {

    /**
     * Created on the first getInstance call and kept for the life of the process, so serviceInfo
     * survives between callers.
     */
    private static PluginCache instance = null;
    /**
     * Shared by every static getter and by saveConfig; it stays null until init is called.
     */
    private static SharedPreferences prefs = null;
    /**
     * Only saveConfig assigns this, and only when the JSON has a non-empty "service" object. A
     * later save without one keeps the previous map rather than clearing it.
     */
    private HashMap serviceInfo = null;

    /**
     * 实现单例
     */
    public static PluginCache getInstance() {
        if (instance == null) {
            instance = new PluginCache();
        }
        return instance;
    }

    /**
     * 插件服务信息（version, name, size, force），saveConfig 未读到 service 时为 null
     */
    public final HashMap getServiceInfo() {
        return serviceInfo;
    }

    /**
     * 初始化配置信息
     */
    public static void init(Context context) {
        // Calling init again only swaps the reference; the data lives in the same "cache" file
        // either way.
        prefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    /**
     * 返回银行列表
     */
    public static String[][] getBankItems(int count) {

        // Unlike the card getters, the row count comes from the caller, not from a stored count.
        String[][] bankItems = null;
        boolean exist = prefs.contains("bank_item");

        try {
            if (exist) {
                // The two-column width is nominal, since each row is replaced by the split result.
                // For example, "1":"A,B" becomes {"A","B"}.
                bankItems = new String[count][2];
                String items = prefs.getString("bank_item", "");
                JSONObject bankList = new JSONObject(items);
                for (int i = 0; i < count; i++) {
                    // Keys are 1-based, so i = 0 reads "1". A missing key throws and discards the
                    // whole table.
                    String item = bankList.getString(i + 1 + "");
                    bankItems[i] = item.split(",");
                }
            }
        } catch (Exception e) {
            // Any failure, including a negative count or malformed JSON, yields null rather than a
            // partial table.
            bankItems = null;
        }
        return bankItems;
    }

    /**
     * 查询是否已有各版本号信息
     */
    public static boolean hasAllVersions() {
        boolean result = false;
        // All four version keys must exist. getVersionJson still works with fewer and simply omits
        // the missing ones.
        if (prefs.contains("bank_version") && prefs.contains("mobile_version") && prefs.contains("game_version")
                && prefs.contains("sms_version")) {
            result = true;
        }
        return result;
    }

    /**
     * 生成版本信息json
     */
    public static String getVersionJson() {
        // Stays null only if building the JSON throws; otherwise at least "{}" is returned.
        String versions = null;
        try {
            JSONObject version = new JSONObject();
            // Each section is added only if its version was stored. With only bank_version "3"
            // stored, the result is {"bank":"3"}.
            if (prefs.contains("bank_version")) {
                String temp = prefs.getString("bank_version", "0");
                version.put("bank", temp);
            }
            if (prefs.contains("mobile_version")) {
                String temp = prefs.getString("mobile_version", "0");
                version.put("mobile", temp);
            }
            if (prefs.contains("game_version")) {
                String temp = prefs.getString("game_version", "0");
                version.put("game", temp);
            }
            if (prefs.contains("sms_version")) {
                String temp = prefs.getString("sms_version", "0");
                version.put("sms", temp);
            }
            versions = version.toString();
        } catch (JSONException e) {
        }
        return versions;
    }

    /**
     * 信用卡配置信息
     */
    public static String[][] getCreditCards() {
        String[][] cards = null;

        // saveConfig writes credit_card only when creditcount > 0. So a count of "0" with no
        // earlier list returns null, while a count of "0" with an older list returns an empty
        // array.
        if (prefs.contains("credit_card") && prefs.contains("credit_count")) {
            try {
                // A non-numeric stored count throws NumberFormatException, which the catch turns
                // into null.
                int count = Integer.valueOf(prefs.getString("credit_count", "0"));
                // The four-column width is nominal; each row takes whatever length the comma split
                // produces.
                cards = new String[count][4];

                String list = prefs.getString("credit_card", "");
                JSONObject creditCard = new JSONObject(list);
                for (int i = 0; i < count; i++) {
                    String item = creditCard.getString(i + 1 + "");
                    cards[i] = item.split(",");
                }
            } catch (Exception e) {
                cards = null;
            }
        }

        return cards;
    }

    /**
     * 借记卡配置信息
     */
    public static String[][] getDebitCards() {
        String[][] cards = null;

        // Same layout and edge cases as getCreditCards, using the debit keys.
        if (prefs.contains("debit_card") && prefs.contains("debit_count")) {
            try {
                int count = Integer.valueOf(prefs.getString("debit_count", "0"));
                cards = new String[count][4];

                String list = prefs.getString("debit_card", "");
                JSONObject debitCard = new JSONObject(list);
                for (int i = 0; i < count; i++) {
                    String item = debitCard.getString(i + 1 + "");
                    cards[i] = item.split(",");
                }
            } catch (Exception e) {
                cards = null;
            }
        }

        return cards;
    }

    /**
     * 游戏点卡配置信息
     */
    public static String[][] getGameCards() {
        String[][] gameCards = null;

        // Rows here are normalised to three columns when only two fields are given.
        if (prefs.contains("game_card") && prefs.contains("game_count")) {
            try {
                int count = Integer.valueOf(prefs.getString("game_count", "0"));
                gameCards = new String[count][3];

                String list = prefs.getString("game_card", "");
                JSONObject gameCard = new JSONObject(list);
                for (int i = 0; i < count; i++) {
                    String item = gameCard.getString(i + 1 + "");
                    // For example, "12,Name" splits into two items and is stored as
                    // {"12","Name",""}. Any other length replaces the row as split.
                    String[] items = item.split(",");
                    // 如果只设置了id和名称，第三项留空
                    if (items.length == 2) {
                        gameCards[i][0] = items[0];
                        gameCards[i][1] = items[1];
                        gameCards[i][2] = "";
                    } else {
                        gameCards[i] = items;
                    }
                }
            } catch (Exception e) {
                gameCards = null;
            }
        }

        return gameCards;
    }

    /**
     * 手机点卡配置信息
     */
    public static String[][] getMobileCards() {
        String[][] mobileCards = null;
        // The stored list comes from the "agent" field of the mobile section in saveConfig.
        if (prefs.contains("mobile_card") && prefs.contains("mobile_count")) {
            try {
                int count = Integer.valueOf(prefs.getString("mobile_count", "0"));
                mobileCards = new String[count][3];

                String list = prefs.getString("mobile_card", "");
                JSONObject moblieCard = new JSONObject(list);
                for (int i = 0; i < count; i++) {
                    String item = moblieCard.getString(i + 1 + "");
                    mobileCards[i] = item.split(",");
                }
            } catch (Exception e) {
                mobileCards = null;
            }
        }
        return mobileCards;
    }

    /**
     * 解析json配置并保存到缓存
     */
    public final boolean saveConfig(final String json) {
        // Returns false on any exception. The editor is then never committed, so prefs keep their
        // old values, although serviceInfo may already have been replaced.
        boolean result = false;
        try {
            // All puts are batched in this editor, so a failure in a later section also discards
            // the earlier sections of the same document.
            SharedPreferences.Editor editor = prefs.edit();

            JSONObject jsobj = new JSONObject(json);
            if (jsobj.has("service")) {
            	// getString returns "null" for a JSON null value, which the check below treats as
            	// absent. The key is fetched again as an object, so a plain string value throws
            	// and aborts the save.
            	String service = jsobj.getString("service");
            	if(!TextUtils.isEmpty(service) && !"null".equalsIgnoreCase(service)) {
            		JSONObject serviceObj = jsobj.getJSONObject("service");
            		this.serviceInfo = new HashMap();
            		// Maps the short wire keys ver, fn, len and force to version, name, size and
            		// force; all values are kept as strings.
            		this.serviceInfo.put("version", serviceObj.getString("ver"));
            		this.serviceInfo.put("name", serviceObj.getString("fn"));
            		this.serviceInfo.put("size", serviceObj.getString("len"));
            		this.serviceInfo.put("force", serviceObj.getString("force"));
            	}
            }
            if (jsobj.has("bank")) {
            	String tmp = jsobj.getString("bank");
            	if(!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
            		JSONObject jsobj2 = jsobj.getJSONObject("bank");
            		editor.putString("bank_version", jsobj2.getString("version"));
            		String count = jsobj2.getString("creditcount");
            		editor.putString("credit_count", count);

            		// A non-numeric count throws and aborts the whole save. A count of 0 stores
            		// the count but leaves any older credit_card list in place.
            		if (Integer.parseInt(count) > 0) {
            			editor.putString("credit_card", jsobj2.getString("credit"));
            		}
            		count = jsobj2.getString("debitcount");
            		editor.putString("debit_count", count);

            		if (Integer.parseInt(count) > 0) {
            			editor.putString("debit_card", jsobj2.getString("debit"));
            		}
            		editor.putString("bank_type", jsobj2.getString("idtype"));
            		// The bank item list is stored unconditionally, and getBankItems later reads
            		// it with a count supplied by its caller.
            		editor.putString("bank_item", jsobj2.getString("item"));
            	}
            }
            if (jsobj.has("game")) {
            	String tmp = jsobj.getString("game");
            	if(!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
            		JSONObject jsobj2 = jsobj.getJSONObject("game");
            		editor.putString("game_version", jsobj2.getString("version"));
            		String count = jsobj2.getString("count");
            		editor.putString("game_count", count);

            		if (Integer.parseInt(count) > 0) {
            			editor.putString("game_card", jsobj2.getString("card"));
            		}
            	}
            }
            if (jsobj.has("mobile")) {
            	String tmp = jsobj.getString("mobile");
            	if(!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
            		JSONObject jsobj2 = jsobj.getJSONObject("mobile");
            		editor.putString("mobile_version", jsobj2.getString("version"));
            		String count = jsobj2.getString("count");
            		editor.putString("mobile_count", count);

            		if (Integer.parseInt(count) > 0) {
            			// The mobile list is taken from the "agent" field, not from "card" as in
            			// the game section.
            			editor.putString("mobile_card", jsobj2.getString("agent"));
            		}
            	}
            }
            if (jsobj.has("sms")) {
            	String tmp = jsobj.getString("sms");
            	if(!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
            		JSONObject jsobj2 = jsobj.getJSONObject("sms");
            		editor.putString("sms_version", jsobj2.getString("version"));
            		// The "phone" field is stored under sms_address.
            		editor.putString("sms_address", jsobj2.getString("phone"));
            	}
            }
            // Reached only after every present section parsed, so the file is written once per
            // successful call.
            editor.commit();
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 读取应用资源包里的默认配置并通过 saveConfig 保存
     */
    public final boolean loadBundledConfig() {
        boolean result = false;
        try {
            // The path is resolved relative to this class's package on the classpath.
            DataInputStream dataInStream = new DataInputStream(getClass().getResourceAsStream("cache/cache"));
            // The buffer is sized from available(), and readFully then fills exactly that many
            // bytes.
            byte[] cacheBuf = new byte[dataInStream.available()];
            dataInStream.readFully(cacheBuf);
            dataInStream.close();
            // The bytes are decoded as UTF-8 and saveConfig's result is returned, so a bad
            // document gives false just as a read error does.
            result = saveConfig(new String(cacheBuf, "UTF-8"));
        } catch (IOException e) {
        }
        return result;
    }
}
