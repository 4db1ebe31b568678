// Not a Firebase class: the hook through which the app's start class (a Robolectric host) and the
// tests clear and load the server state of the Firebase stand-ins in stubs/.
package com.google.firebase;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class StandIns {

    private StandIns() {
    }

    /** Clears the state of every stand-in. */
    public static void reset() {
        FirebaseFirestore.reset();
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        FirebaseRemoteConfig.reset();
        FirebaseStorage.reset();
        FirebaseJobDispatcher.reset();
    }

    /**
     * Loads server state: "auth" {uid, anonymous, email, name}, "firestore" {"collection/doc[/sub/doc]":
     * {fields}}, "database" {path: value}, "remoteConfig" {key: value}. JSON whole numbers become Long,
     * decimals Double, objects HashMap, arrays ArrayList.
     */
    public static void seed(JSONObject seed) {
        try {
            load(seed);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad seed: " + e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void load(JSONObject seed) throws JSONException {
        JSONObject auth = seed.optJSONObject("auth");
        if (auth != null) {
            FirebaseAuth.getInstance().setCurrentUser(auth.getString("uid"), auth.optBoolean("anonymous"),
                    auth.optString("email", null), auth.optString("name", null));
        }
        JSONObject firestore = seed.optJSONObject("firestore");
        if (firestore != null) {
            for (Iterator<String> paths = firestore.keys(); paths.hasNext(); ) {
                String path = paths.next();
                String[] keys = path.split("/");
                CollectionReference collection = FirebaseFirestore.getInstance().collection(keys[0]);
                DocumentReference document = collection.document(keys[1]);
                for (int i = 2; i + 1 < keys.length; i += 2) {
                    document = document.collection(keys[i]).document(keys[i + 1]);
                }
                document.set((Map<String, Object>) toJava(firestore.getJSONObject(path)));
            }
        }
        JSONObject database = seed.optJSONObject("database");
        if (database != null) {
            for (Iterator<String> paths = database.keys(); paths.hasNext(); ) {
                String path = paths.next();
                FirebaseDatabase.getInstance().getReference(path).setValue(toJava(database.get(path)));
            }
        }
        JSONObject remoteConfig = seed.optJSONObject("remoteConfig");
        if (remoteConfig != null) {
            FirebaseRemoteConfig.getInstance().setRemoteValues((Map<String, Object>) toJava(remoteConfig));
        }
    }

    private static Object toJava(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        if (json instanceof Integer || json instanceof Long) {
            return ((Number) json).longValue();
        }
        if (json instanceof Number) {
            return ((Number) json).doubleValue();
        }
        return json == JSONObject.NULL ? null : json;
    }
}
