/*
 * Describes one template group by its id, a narrator flag stored as an int, and an ordered list of
 * GroupFragment segments. toJson nests each fragment's own toJson output in an array. readJson
 * rebuilds the list by creating a fresh GroupFragment for each array entry and calling its
 * readJson.
 */
package com.lannovo.uisdk.bean.template.group;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfo {

    /**
     * 组ID
     */
    public int groupId;
    /**
     * 是否是旁白
     */
    public int isNarrator;
    /**
     * 所有分段
     */
    public ArrayList<GroupFragment> fragmentList = new ArrayList<>();

    private final static String KEY_GROUP_ID = "groupId";
    private final static String KEY_NARRATOR = "isNarrator";
    private final static String KEY_FRAGMENT = "fragments";

    public GroupInfo() {
    }

    public GroupInfo(int id) {
        this.groupId = id;
    }

    public void setIsNarrator(int isNarrator) {
        this.isNarrator = isNarrator;
    }

    public void addFragment(GroupFragment fragment) {
        fragmentList.add(fragment);
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_GROUP_ID, groupId);
            jsonObject.put(KEY_NARRATOR, isNarrator);
            if (fragmentList.size() > 0) {
                JSONArray array = new JSONArray();
                for (GroupFragment fragment : fragmentList) {
                    array.put(fragment.toJson());
                }
                jsonObject.put(KEY_FRAGMENT, array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public boolean readJson(JSONObject root) {
        if (root == null)
            return false;
        groupId = root.optInt(KEY_GROUP_ID);
        // This result is the fallback kept when the key is missing, because root.get below then
        // throws and the catch leaves it in place.
        isNarrator = root.optInt(KEY_NARRATOR);
        // 兼容布尔值与整数两种写法
        try {
            // Accepts both a JSON boolean and a number: true gives 1 and false gives 0, while a
            // value such as 1 turns into the string "1" and is read with optInt.
            Object o = root.get(KEY_NARRATOR);
            String str = o.toString();
            if ("true".equals(str)) {
                isNarrator = 1;
            } else if ("false".equals(str)) {
                isNarrator = 0;
            } else
                isNarrator = root.optInt(KEY_NARRATOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        fragmentList.clear();
        JSONArray array = root.optJSONArray(KEY_FRAGMENT);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // An entry that is not a JSON object gives null here, which readJson rejects, so
                // it is skipped rather than added as an empty fragment.
                JSONObject fragmentObj = array.optJSONObject(i);
                GroupFragment fragment = new GroupFragment();
                if (fragment.readJson(fragmentObj))
                    fragmentList.add(fragment);
            }
        }
        // Returns true for any non-null root, even when some fragments were skipped.
        return true;
    }
}
