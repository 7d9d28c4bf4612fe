/*
 * Reads QualerixManifest.json from the app's assets and turns each entry of its Components array
 * into a QualerixStateInfo bound to the task given at construction. The results go into a set that
 * callers read through getRegisteredStateInfos, so loadManifest must run first. loadManifest reads
 * the whole file, then parseManifest checks the required keys, Name and a Type of cut, scene or
 * backstage, and throws RuntimeException when one is missing or invalid. The optional keys Flag,
 * Interests and Root fall back to defaults when they are absent or malformed.
 */
package qualerix.context.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qualerix.context.RKBaseTask;
import qualerix.context.QualerixStateInfo;

/**
 * Reads the assets manifest and builds one QualerixStateInfo per component entry for the owning task.
 */
public class StateUtils {

    private static final String TAG = "RegisterUtils";

    private static final String KEY_COMPONENTS = "Components";

    private static final String KEY_NAME = "Name";

    private static final String KEY_TYPE = "Type";

    private static final String KEY_FLAG = "Flag";

    private static final String KEY_INTERESTS = "Interests";

    private static final String KEY_ROOT = "Root";

    private static final String VALUE_CUT = "cut";

    private static final String VALUE_SCENE = "scene";

    private static final String VALUE_BACKSTAGE = "backstage";

    private static final String MANIFEST_FILE = "QualerixManifest.json";

    /**
     * OR-ed into a state's flag when its Flag array contains the string BACK_SURVIVE_ON_DESTROY.
     */
    public static final int FLAG_BACK_STAGE_SURVIVE_ON_DESTROY = 0x100;

    private static final String VALUE_FLAG_BACK_STAGE_SURVIVE_ON_DESTROY = "BACK_SURVIVE_ON_DESTROY";

    /**
     * Codes returned by fromTypeString; TYPE_INVALID (-1) makes parseManifest throw for that
     * entry.
     */
    public static final int TYPE_INVALID = -1;

    public static final int TYPE_CUT_STATE = 0;

    public static final int TYPE_SCENE_STATE = 1;

    public static final int TYPE_BACK_STAGE = 2;

    /**
     * Returned by reference from getRegisteredStateInfos, so callers see the live set. Repeated
     * loadManifest calls add to it without clearing it.
     */
    private HashSet<QualerixStateInfo> mRegisteredStateInfos = new HashSet<QualerixStateInfo>();

    private RKBaseTask mBaseTask;


    public StateUtils(RKBaseTask baseTask) {
        this.mBaseTask = baseTask;
    }

    public HashSet<QualerixStateInfo> getRegisteredStateInfos() {
        return mRegisteredStateInfos;
    }

    /**
     * Copies the asset into memory 1024 bytes at a time and decodes it with the platform default
     * charset. A missing or unreadable asset is rethrown as RuntimeException. A blank or
     * whitespace-only file is skipped, because StringUtils.isEmpty trims, and the set is left
     * unchanged.
     */
    public void loadManifest(Context context, ClassLoader cl) {
        String json = null;
        try (InputStream is= context.getAssets().open(MANIFEST_FILE)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = 0;
            while((length = is.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            json = new String(bos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        if (!StringUtils.isEmpty(json)) {
            parseManifest(json, cl);
        }
    }

    private void parseManifest(String json, ClassLoader cl) {
        JSONObject manifest = null;
        JSONArray components = null;
        try {
            manifest = new JSONObject(json);
            // A manifest without Components is treated as an error, not as an empty result. JSON
            // syntax errors are also wrapped into RuntimeException just below.
            if (!manifest.has(KEY_COMPONENTS)) {
                Log.i(TAG, "not contains key Components");
                throw new RuntimeException("not contains key Components");
            }
            components = manifest.getJSONArray(KEY_COMPONENTS);
            if (components == null) {
                throw new RuntimeException("not contains key Components");
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        int len = components.length();
        // An empty Components array registers nothing.
        if (len > 0) {
            for (int i = 0; i < len; ++i) {
                QualerixStateInfo stateInfo = null;
                String stateName = null;
                int type = TYPE_INVALID;
                int flag = 0;

                JSONObject stateObj = null;
                // Name and Type are mandatory. Any failure here aborts the whole parse, but
                // entries added on earlier iterations stay in the set.
                try {
                    stateObj = components.getJSONObject(i);
                    if (!stateObj.has(KEY_NAME)) {
                        throw new RuntimeException("expect key " + KEY_NAME);
                    }
                    stateName = stateObj.getString(KEY_NAME);
                    if (!stateObj.has(KEY_TYPE)) {
                        throw new RuntimeException("expect key " + KEY_TYPE);
                    }
                    // Matching is case-sensitive, so a Type of "Scene" maps to TYPE_INVALID and
                    // the parse throws.
                    type = fromTypeString(stateObj.getString(KEY_TYPE));
                    if (type == TYPE_INVALID) {
                        Log.e(TAG, "invalid type " + stateObj.getString(KEY_TYPE));
                        throw new RuntimeException("invalid type " + stateObj.getString(KEY_TYPE));
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // Flag parsing is lenient: unrecognised strings are ignored, and a Flag value that
                // is not an array resets flag to 0. For example, ["BACK_SURVIVE_ON_DESTROY",
                // "OTHER"] yields 0x100.
                try {
                    if (!stateObj.has(KEY_FLAG)) {
                        flag = 0;
                    } else {
                        JSONArray flagArray = stateObj.getJSONArray(KEY_FLAG);
                        for (int j = 0; j < flagArray.length(); ++j) {
                            String flagS = flagArray.getString(j);
                            if (flagS.equals(VALUE_FLAG_BACK_STAGE_SURVIVE_ON_DESTROY)) {
                                flag |= FLAG_BACK_STAGE_SURVIVE_ON_DESTROY;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    flag = 0;
                }
                // Only non-empty strings are kept, and duplicates collapse. TextUtils.isEmpty does
                // not trim, so " " is kept. If the array turns out malformed partway through, the
                // topics collected before the failure remain.
                HashSet<String> topics = new HashSet<String>();
                try {
                    if (stateObj.has(KEY_INTERESTS)) {
                        JSONArray interests = stateObj.getJSONArray(KEY_INTERESTS);
                        for (int k = 0; k < interests.length(); ++k) {
                            String interest = interests.getString(k);
                            if (!TextUtils.isEmpty(interest)) {
                                topics.add(interest);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Root defaults to false and stays false when reading it fails.
                boolean isRoot = false;
                try {
                    if (stateObj.has(KEY_ROOT)) {
                        isRoot = stateObj.getBoolean(KEY_ROOT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    stateInfo = new QualerixStateInfo(stateName, type, flag, mBaseTask, topics, isRoot);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                // Entries the set considers equal collapse into one, according to QualerixStateInfo
                // equality.
                mRegisteredStateInfos.add(stateInfo);
            }
        }
    }

    /**
     * Maps the manifest Type string to a TYPE_* code; a null, empty or unknown string gives
     * TYPE_INVALID.
     */
    private int fromTypeString(String string) {
        if (TextUtils.isEmpty(string))
            return TYPE_INVALID;
        if (string.equals(VALUE_CUT)) {
            return TYPE_CUT_STATE;
        } else if (string.equals(VALUE_SCENE)) {
            return TYPE_SCENE_STATE;
        } else if (string.equals(VALUE_BACKSTAGE)) {
            return TYPE_BACK_STAGE;
        }
        return TYPE_INVALID;
    }
}
